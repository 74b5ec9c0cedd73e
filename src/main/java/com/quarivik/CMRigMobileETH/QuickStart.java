package com.quarivik.CMRigMobileETH;

/**
 * The first start: MainActivity opens it while no wallet is stored. It adds the first wallet just
 * as EnterAdress does.
 */
public class QuickStart extends EnterAdress {
}
