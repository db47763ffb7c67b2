package cn.m4399.operate;

/**
 * State of the last number prefetch of a carrier: code (0 when a number is ready), carrier
 * (0 mobile, 1 unicom, 2 telecom, 3 unknown), kind, masked phone and whether the number is new.
 */
public class LoginStatus {
    private final int code;
    private final int carrier;
    private final int kind;
    private final String maskedPhone;
    /**
     * Nothing here checks the ranges the class comment lists; the values come back exactly as
     * passed.
     */
    private final boolean newPhoneNo;

    public LoginStatus(int code, int carrier, int kind, String maskedPhone, boolean newPhoneNo) {
        this.code = code;
        this.carrier = carrier;
        this.kind = kind;
        this.maskedPhone = maskedPhone;
        this.newPhoneNo = newPhoneNo;
    }

    public int getCode() {
        return code;
    }

    public int getCarrier() {
        return carrier;
    }

    public int getKind() {
        return kind;
    }

    public String getMaskedPhone() {
        return maskedPhone;
    }

    public boolean isNewPhoneNo() {
        return newPhoneNo;
    }
}
