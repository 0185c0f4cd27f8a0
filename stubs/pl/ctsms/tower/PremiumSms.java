package pl.ctsms.tower;

/**
 * STAND-IN for the premium-SMS billing service the game sells its extras through. The service
 * cannot be had here, so this class always answers "not paid" and nothing is granted. Only a
 * test's own call may set paid.
 */
public final class PremiumSms {
    /** Set by tests only. */
    public static boolean paid;

    /** Asks the service to charge for item; true when the payment went through. */
    public static boolean request(String item) {
        return paid;
    }
}
