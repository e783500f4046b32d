package top.zibin.luban;

/**
 * Stand-in for Luban's CompressionPredicate (image compression library): says whether the image
 * at a path is to be compressed; a rejected image is handed back unchanged.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
