/*
 * Holds one partition as plain strings, with one getter and one setter per field and no checks or
 * defaults. Every field starts as null until it is set. The class is Serializable, so a whole
 * instance can go through Java serialisation, for example as an Intent extra.
 */
package com.teltatec.aiyoubao.bean;

import java.io.Serializable;

/**
 * A game partition of the merchant.
 */
public class AreaListBean implements Serializable {
    /**
     * Even the id is kept as text, so a numeric id from the reply is compared as a string.
     */
    private String id;
    private String partitionName;
    private String gameInfoName;
    private String gameCurrencyName;
    /**
     * The server address and install path are stored without any format check.
     */
    private String serverIp;
    private String installPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPartitionName() {
        return partitionName;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public String getGameInfoName() {
        return gameInfoName;
    }

    public void setGameInfoName(String gameInfoName) {
        this.gameInfoName = gameInfoName;
    }

    public String getGameCurrencyName() {
        return gameCurrencyName;
    }

    public void setGameCurrencyName(String gameCurrencyName) {
        this.gameCurrencyName = gameCurrencyName;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }
}
