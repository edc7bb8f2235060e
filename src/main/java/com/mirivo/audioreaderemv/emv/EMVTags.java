/*
 * Declares EMV data-object tags as int constants, each holding the tag's raw BER-TLV bytes packed
 * most significant first into one value, so the one-byte tag 5A is 0x5a and the two-byte tag 5F 20
 * is 0x5f20. The type has no methods or state; it only names these numbers for code that builds or
 * matches TLV data, which must pack tag bytes the same way for a match.
 */
package com.mirivo.audioreaderemv.emv;

/**
 * As interface fields, every constant is implicitly public, static and final, so callers can write
 * EMVTags.TAG_5A_PAN or use the bare name by implementing the interface. No tag here is longer
 * than two bytes, so the largest value, 0xdf27, fits in an int with the sign bit clear.
 */
public interface EMVTags {

    /**
     * One-byte tags from application class: the top bits are 01, the 0x20 bit is clear so the
     * object is primitive, and the low five bits are not all ones, so no second tag byte follows.
     * For 0x42, 0x42 & 0x1f is 0x02, so the tag ends there.
     */
    int TAG_42_ISSUER_IDENTIFICATION_NUMBER            = 0x42;
    int TAG_4F_ICC_AID                                 = 0x4f;
    int TAG_50_APP_LABEL                               = 0x50;
    int TAG_57_TRACK2_EQUIVALENT_DATA                  = 0x57;
    int TAG_5A_PAN                                     = 0x5a;
    /**
     * The first byte 0x5f has low five bits 0x1f, which in BER-TLV says another tag byte follows;
     * the second byte 0x20 has its top bit clear, so the tag stops at two bytes. Code matching
     * these must read both bytes and compare 0x5f20, not 0x5f alone.
     */
    int TAG_5F20_CARDHOLDER_NAME                       = 0x5f20;
    int TAG_5F24_EXPIRY_DATE                           = 0x5f24;
    int TAG_5F25_EFFECTIVE_DATE                        = 0x5f25;
    int TAG_5F28_ISSUER_COUNTRY_CODE                   = 0x5f28;
    int TAG_5F2A_TRANSACTION_CURR_CODE                 = 0x5f2a;
    int TAG_5F2D_LANGUAGE_PREFERENCE                   = 0x5f2d;
    int TAG_5F30_SERVICE_CODE                          = 0x5f30;
    int TAG_5F34_PAN_SEQUENCE_NUMBER                   = 0x5f34;
    int TAG_5F36_TRANSACTION_CURR_EXP                  = 0x5f36;
    int TAG_5F37_ACCOUNT_TYPE                          = 0x5f37;
    int TAG_5F50_ISSUER_URL                            = 0x5f50;
    int TAG_5F53_IBAN                                  = 0x5f53;
    int TAG_5F54_BANK_IDENTIFIER_CODE                  = 0x5f54;
    int TAG_5F55_ISSUER_COUNTRY_CODE_A2                = 0x5f55;
    int TAG_5F56_ISSUER_COUNTRY_CODE_A3                = 0x5f56;
    /**
     * Tags 81 through 9C have top bits 10, the context-specific class, and none has low five bits
     * all ones, so each is a single byte; for example 0x8c & 0x1f is 0x0c.
     */
    int TAG_81_AMOUNT_AUTHORISED_BINARY                = 0x81;
    int TAG_82_AIP                                     = 0x82;
    int TAG_84_DF_NAME                                 = 0x84;
    int TAG_87_APP_PRIORITY_INDICATOR                  = 0x87;
    int TAG_89_AUTH_CODE                               = 0x89;
    int TAG_8A_AUTH_RESP_CODE                          = 0x8a;
    int TAG_8C_CDOL_1                                  = 0x8c;
    int TAG_8D_CDOL_2                                  = 0x8d;
    int TAG_8E_CVM_LIST                                = 0x8e;
    int TAG_8F_CA_PK_INDEX                             = 0x8f;
    int TAG_90_ISSUER_PK_CERTIFICATE                   = 0x90;
    int TAG_91_ISSUER_AUTH_DAT                         = 0x91;
    int TAG_92_ISSUER_PK_REMAINDER                     = 0x92;
    int TAG_93_SIGNED_STA_APP_DAT                      = 0x93;
    int TAG_94_AFL                                     = 0x94;
    int TAG_95_TVR                                     = 0x95;
    int TAG_97_TDOL                                    = 0x97;
    int TAG_98_TC_HASH_VALUE                           = 0x98;
    int TAG_9A_TRANSACTION_DATE                        = 0x9a;
    int TAG_9B_TSI                                     = 0x9b;
    int TAG_9C_TRANSACTION_TYPE                        = 0x9c;
    /**
     * The 0x9f first byte is context-specific with the 0x1f follow-on pattern, so each of these
     * tags is two bytes; every second byte here, 0x01 up to 0x53, has its top bit clear, so no
     * third byte is read.
     */
    int TAG_9F01_ACQUIRER_IDENTIFIER                   = 0x9f01;
    int TAG_9F02_AMOUNT_AUTHORISED_NUM                 = 0x9f02;
    int TAG_9F03_AMOUNT_OTHER_NUM                      = 0x9f03;
    int TAG_9F04_AMOUNT_OTHER_BINARY                   = 0x9f04;
    int TAG_9F05_APP_DISCRETION_DAT                    = 0x9f05;
    int TAG_9F06_TERM_AID                              = 0x9f06;
    int TAG_9F07_APP_USAGE_CONTROL                     = 0x9f07;
    int TAG_9F08_ICC_APP_VERSION_NUMBER                = 0x9f08;
    int TAG_9F09_APP_VERSION_NUMBER                    = 0x9f09;
    int TAG_9F0B_CARDHOLDER_NAME_EXTEN                 = 0x9f0b;
    int TAG_9F0D_ISSUER_ACTION_DEFAULT                 = 0x9f0d;
    int TAG_9F0E_ISSUER_ACTION_DENIAL                  = 0x9f0e;
    int TAG_9F0F_ISSUER_ACTION_ONLINE                  = 0x9f0f;
    int TAG_9F10_ISSUER_APP_DAT                        = 0x9f10;
    int TAG_9F11_ISSUER_CODE_TABLE_INDEX               = 0x9f11;
    int TAG_9F12_APP_PREFERRED_NAME                    = 0x9f12;
    int TAG_9F13_LATC                                  = 0x9f13;
    int TAG_9F14_LOW_CONSEC_OFFLINE_LIMIT              = 0x9f14;
    int TAG_9F15_MERCHANT_CATEGORY_CODE                = 0x9f15;
    int TAG_9F16_MERCHANT_IDENTIFIER                   = 0x9f16;
    int TAG_9F17_PIN_TRY_COUNTER                       = 0x9f17;
    int TAG_9F1A_TERMINAL_COUNTRY_CODE                 = 0x9f1a;
    int TAG_9F1B_TERMINAL_FLOOR_LIMIT                  = 0x9f1b;
    int TAG_9F1C_TERMINAL_ID                           = 0x9f1c;
    int TAG_9F1D_TERMINAL_RISK_DAT                     = 0x9f1d;
    int TAG_9F1E_SERIAL_NUMBER                         = 0x9f1e;
    int TAG_9F1F_TRACK1_DISCRETION_DAT                 = 0x9f1f;
    int TAG_9F20_TRACK2_DISCRETION_DAT                 = 0x9f20;
    int TAG_9F21_TRANSACTION_TIME                      = 0x9f21;
    int TAG_9F22_CA_PUBLIC_KEY_INDEX                   = 0x9f22;
    int TAG_9F23_UPP_CONSEC_OFFLINE_LIMIT              = 0x9f23;
    int TAG_9F26_APP_CRYPTOGRAM                        = 0x9f26;
    int TAG_9F27_CRYPT_INFO_DATA                       = 0x9f27;
    int TAG_9F2D_ICC_PIN_PK_CERTIFICATE                = 0x9f2d;
    int TAG_9F2E_ICC_PIN_PK_EXP                        = 0x9f2e;
    int TAG_9F2F_ICC_PIN_PK_REMAINDER                  = 0x9f2f;
    int TAG_9F32_ISSUER_PK_EXP                         = 0x9f32;
    int TAG_9F33_TERMINAL_CAPABILITIES                 = 0x9f33;
    int TAG_9F34_CH_VERIF_METHOD_RESULT                = 0x9f34;
    int TAG_9F35_TERMINAL_TYPE                         = 0x9f35;
    int TAG_9F36_ATC                                   = 0x9f36;
    int TAG_9F37_UNPREDICTABLE_NUMBER                  = 0x9f37;
    int TAG_9F38_PDOL                                  = 0x9f38;
    int TAG_9F39_POS_ENTRY_MODE                        = 0x9f39;
    int TAG_9F3A_AMOUNT_REF_CURR                       = 0x9f3a;
    int TAG_9F3B_APPL_REF_CURRENCY                     = 0x9f3b;
    int TAG_9F3C_TRANSACTION_REF_CURR_CODE             = 0x9f3c;
    int TAG_9F3D_TRANSACTION_REF_CURR_EXP              = 0x9f3d;
    int TAG_9F40_ADD_TERM_CAPABILITIES                 = 0x9f40;
    int TAG_9F41_TRANSACTION_SEQ_COUNTER               = 0x9f41;
    int TAG_9F42_APPL_CURRENCY_CODE                    = 0x9f42;
    int TAG_9F43_APPL_REF_CURRENCY_EXP                 = 0x9f43;
    int TAG_9F44_APPL_CURRENCY_EXP                     = 0x9f44;
    int TAG_9F45_DAT_AUTH_CODE                         = 0x9f45;
    int TAG_9F46_ICC_PK_CERTIFICATE                    = 0x9f46;
    int TAG_9F47_ICC_PK_EXP                            = 0x9f47;
    int TAG_9F48_ICC_PK_REMAINDER                      = 0x9f48;
    int TAG_9F49_DDOL                                  = 0x9f49;
    int TAG_9F4A_STA_DAT_AUTH_TAG_LIST                 = 0x9f4a;
    int TAG_9F4B_SIGNED_DYN_APP_DAT                    = 0x9f4b;
    int TAG_9F4C_ICC_DYN_NUMBER                        = 0x9f4c;
    int TAG_9F4D_LOG_ENTRY                             = 0x9f4d;
    int TAG_9F53_TRANSACTION_CATEGORY_CODE             = 0x9f53;
    /**
     * Tags with first byte 0xdf sit in the private class, top bits 11, and use the same two-byte
     * form as 9F, so DF 15 packs to 0xdf15.
     */
    int TAG_DF02_RISK_AMOUNT                           = 0xdf02;
    int TAG_DF03_TERM_ACTION_DEFAULT                   = 0xdf03;
    int TAG_DF04_TERM_ACTION_DENIAL                    = 0xdf04;
    int TAG_DF05_TERM_ACTION_ONLINE                    = 0xdf05;
    int TAG_DF07_THRESHOLD_VALUE                       = 0xdf07;
    int TAG_DF08_TARGET_PERCENTAGE                     = 0xdf08;
    int TAG_DF09_MAX_TARGET_PERCENTAGE                 = 0xdf09;
    int TAG_DF15_DEFAULT_DDOL                          = 0xdf15;
    int TAG_DF18_DEFAULT_TDOL                          = 0xdf18;
    int TAG_DF19_FLOOR_LIMIT_CURRENCY                  = 0xdf19;
    int TAG_DF23_OFF_AUTH_DAT                          = 0xdf23;
    int TAG_DF24_ISSUER_SCRIPTS                        = 0xdf24;
    int TAG_DF25_ISSUER_SCRIPTS_RESULT                 = 0xdf25;
    /**
     * Values run in ascending numeric order through the whole list, so a new tag belongs where its
     * packed value sorts; the compiler does not reject two names sharing one value.
     */
    int TAG_DF27_COMMON_APP_NUMBER                     = 0xdf27;
}
