package com.quarivik.CMRigMobileETH;

/**
 * One saved wallet: its name, its address and its pool (true means the ETC pool).
 */
public class Wallets {
    private String name;
    private String wallet;
    private boolean pool;

    public Wallets(String name, String wallet, boolean pool) {
        this.name = name;
        this.wallet = wallet;
        this.pool = pool;
    }

    public String getName() {
        return name;
    }

    public String getWallet() {
        return wallet;
    }

    public boolean getPool() {
        return pool;
    }
}
