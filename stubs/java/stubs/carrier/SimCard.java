/*
 * Stand-in for the device's SIM card and the carriers' number service behind the carrier login SDK
 * stand-ins (UniAccountHelper, CtAuth): it holds the phone number of the SIM (system property
 * stub.sim.phone), masks it, and issues access codes that the carrier's server (here the stand-in
 * project server, OnekeyEndpoints) exchanges back for the number.
 */
package stubs.carrier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class SimCard {
    private SimCard() {
    }

    public static String phone() {
        // When stub.sim.phone is unset, the SIM in this stub still has a fixed number, so the
        // device is never without one, whereas a real device with no SIM has no number to give.
        return System.getProperty("stub.sim.phone", "13012345678");
    }

    public static String maskedPhone() {
        String phone = phone();
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** A one-time access code of the given carrier: carrier, hex-coded number and a nonce. */
    public static String issueAccessCode(String carrier) {
        StringBuilder hex = new StringBuilder();
        for (byte b : phone().getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return carrier + "." + hex + "." + UUID.randomUUID().toString().replace("-", "");
    }

    /** The number an access code was issued for, or null when it is not one of ours. */
    public static String numberOf(String accessCode) {
        String[] parts = accessCode == null ? new String[0] : accessCode.split("\\.");
        if (parts.length != 3 || parts[1].length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[parts[1].length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(parts[1].substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
