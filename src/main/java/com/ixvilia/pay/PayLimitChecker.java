package com.ixvilia.pay;

/**
 * Hook the game may set in AppConfig.payLimitChecker (or hand to PayHelper.init): called with the
 * order's sum before the pay dialog opens; true means the payment must not go ahead. The SDK
 * creates none.
 */
public interface PayLimitChecker {
    boolean checkPayLimit(double amount);
}
