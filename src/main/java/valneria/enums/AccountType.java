package valneria.enums;

/**
 * Account types, in the order of the account_type array.
 */
public enum AccountType {
    Cash, Asset, ValueCard, Liabilities;

    /**
     * The type at a spinner position; an unknown position gives Cash.
     */
    public static AccountType getEnum(int position) {
        AccountType[] types = values();
        if (position < 0 || position >= types.length) {
            return Cash;
        }
        return types[position];
    }
}
