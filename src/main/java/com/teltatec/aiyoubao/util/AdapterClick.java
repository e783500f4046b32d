package com.teltatec.aiyoubao.util;

/**
 * Row click callback of the Java adapters: position is the row, action tells which part was hit
 * ("选择", "解绑", "add", "del", "card", or "" for the whole row).
 */
public interface AdapterClick {
    /**
     * Implementers tell the parts of a row apart by action. Position alone does not say which
     * control was hit.
     */
    void onitemclick(int position, String action);
}
