/*
 * Checks the core helpers without Android: hex formatting and HMAC, the JSON round trip of
 * NXToySession, and the NXStringUtil null and blank tests.
 */
package com.callalin.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXCrypto.NXCrypto;

import org.junit.Test;

public class NXUtilTest {

    @Test
    public void hexIsTwoLowerCaseCharactersPerByteAndHmacMatchesRfc4231() throws Exception {
        // Each byte becomes two lowercase digits: 0x0f keeps its leading zero as "0f", and 0x80,
        // -128 as a signed byte, gives "80" with no sign extension.
        assertEquals("000fabff80", NXByteUtil.bytesToHexString(new byte[]{0x00, 0x0f, (byte) 0xab, (byte) 0xff, (byte) 0x80}));
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                NXCrypto.encodeHmacSha256ToHexString("Jefe", "what do ya want for nothing?"));
    }

    @Test
    public void sessionSurvivesAJsonRoundTripAndReadsItsFieldNames() {
        NXToySession session = new NXToySession();
        // 2^53 + 1: a parser that went through double would read it back as 9007199254740992, so
        // this proves npsn stays a long.
        session.setNpsn(9007199254740993L);
        session.setNPToken("token");
        session.setUMKey("um");
        session.setType(3);
        session.setServiceId("svc");

        String json = NXJsonUtil.toJsonString(session);
        NXToySession back = NXJsonUtil.fromObject(json, NXToySession.class);

        assertEquals(9007199254740993L, back.getNpsn());
        assertEquals("token", back.getNptoken());
        assertEquals("svc", back.getServiceId());
        // Serializing again gives the same string, so no field is lost or renamed, including UMKey
        // and type, which are not checked one by one.
        assertEquals(json, NXJsonUtil.toJsonString(back));
        NXToySession given = NXJsonUtil.fromObject("{\"npsn\":5,\"npToken\":\"t\",\"serviceId\":\"s\"}", NXToySession.class);
        assertEquals(5, given.getNpsn());
        assertEquals("t", given.getNptoken());
        assertEquals("s", given.getServiceId());
    }

    @Test
    public void nullMeansNullOrEmptyAndBlankAlsoCountsWhitespace() {
        assertTrue(NXStringUtil.isNull(null));
        assertTrue(NXStringUtil.isNull(""));
        // A single space is not null here; only the blank checks below treat whitespace as empty.
        assertFalse(NXStringUtil.isNull(" "));
        assertTrue(NXStringUtil.isNotNull(" "));
        assertTrue(NXStringUtil.isNullOrEmpty(""));
        assertFalse(NXStringUtil.isNullOrEmpty(" "));
        assertTrue(NXStringUtil.isNullOrBlank(null));
        assertTrue(NXStringUtil.isNullOrBlank(" \t\n"));
        assertFalse(NXStringUtil.isNotBlank("  "));
        assertTrue(NXStringUtil.isNotBlank(" a "));
    }
}
