// Stand-in for the maker's OTP library, which checks a one-time password typed for a shown key.
// The real check cannot be had here, so this stand-in refuses every password.
package LibOTPSecurity;

public class OTPSecurity {
    public boolean CheckOTP(String otp, String key) {
        return false;
    }
}
