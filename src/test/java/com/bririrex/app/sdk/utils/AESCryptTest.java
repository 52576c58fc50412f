package com.bririrex.app.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The camera's serial number and MAC address are stored and read through AESCrypt. */
public class AESCryptTest {

    @Test
    public void serialNumberSurvivesTheRoundTrip() {
        String sealed = AESCrypt.encrypt("C05A2312345678");
        assertNotEquals("C05A2312345678", sealed);
        assertEquals(32, sealed.length());
        assertEquals("C05A2312345678", AESCrypt.decrypt(sealed));
    }

    @Test
    public void textThatIsNotSealedComesBackAsItIs() {
        assertEquals("ZZ-not-hex", AESCrypt.decrypt("ZZ-not-hex"));
    }
}
