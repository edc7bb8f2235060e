/*
 * Builds one fixed set of reader settings chosen by an integer at construction: the constructor
 * dispatches on the number to exactly one private configN method (or configDefault), and that
 * method fills every field through the private setters. Three parallel arrays describe the
 * candidate application entries (a hex command string, a boolean flag and a label) and stay
 * aligned by index, while ten strings hold kernel and transaction values. No shown code changes
 * the fields after the constructor returns, because the setters are private and only the config
 * methods call them. The protected getters expose the stored values, and the arrays come back as
 * the very objects the fields hold.
 */
package com.sf.upos.reader.idtech.kernel;

/**
 * Holds the AID list and EMV kernel settings for a numbered reader configuration.
 * Unknown configuration numbers fall back to the default set.
 */
public class ConfigHelper {
    /**
     * Candidate entries, one hex string each, all starting with the same eight characters
     * 00A40400; index i lines up with arrAIDMultiple[i] and arrBrand[i], and every config method
     * passes the three arrays with equal lengths, from 1 in config24 up to 8 in configDefault. It
     * has no initializer, so it is null only until the constructor's config call assigns it.
     */
    private String[] arrAID;
    /**
     * Per-entry flag parallel to arrAID; config17, config41 and configDefault set every flag true,
     * config47 sets every flag false, and most configs set it true only for the last entry.
     */
    private boolean[] arrAIDMultiple;
    /**
     * Labels parallel to arrAID; they can repeat (configDefault lists "VISA" and "MasterCard"
     * twice each), so a label does not identify an entry and lookups must go by index.
     */
    private String[] arrBrand;
    /**
     * The ten string fields start as "" but the constructor always replaces them, since each
     * config method calls every setter; a config may still store "" on purpose, as config2 and
     * config47 do here.
     */
    private String sAppVernNum = "";
    /**
     * The three action-code strings are ten hex characters in every config; most use all zeros,
     * with exceptions only in config3 (deny), config4 (online), config5 (default and online) and
     * config8 (default).
     */
    private String sTermActCDef = "";
    private String sTermActCDeny = "";
    private String sTermActCOnL = "";
    private String sTermCountryC = "";
    /**
     * Kept as a decimal-digit string: "100" in every config except config47, which stores "0".
     */
    private String sTermFloorLimit = "";
    /**
     * Either "", "9F08" or, in config1-style configs, the same value; config5, config17, config19,
     * config20, config21, config29 to config35 and config47 store "".
     */
    private String sDefaultTDOL = "";
    /**
     * Variants: the long "9F37049F47018F019F3201", config3's "9F47018F019F3201" (the long one
     * minus its first six characters), "9F3704", "9F37049F1C089F1A029A03", or "".
     */
    private String sDefaultDDOL = "";
    /**
     * Four characters in every config: "0978" except config2, config17 and configDefault, which
     * use "0484".
     */
    private String sTXNCurrCode = "";
    private String sTXNCurrExp = "";

    /**
     * Picks exactly one config method by number. The cases are sparse, so any number without its
     * own case, such as 6, 18 or -1, falls through to configDefault. Because each config method
     * assigns all thirteen fields, the object never ends up with a null array or a value left from
     * another config.
     */
    public ConfigHelper(int iConfig) {
        switch (iConfig) {
            case 1:
                config1();
                break;
            case 2:
                config2();
                break;
            case 3:
                config3();
                break;
            case 4:
                config4();
                break;
            case 5:
                config5();
                break;
            case 8:
                config8();
                break;
            case 17:
                config17();
                break;
            case 19:
                config19();
                break;
            case 20:
                config20();
                break;
            case 21:
                config21();
                break;
            case 22:
                config22();
                break;
            case 24:
                config24();
                break;
            case 29:
                config29();
                break;
            case 30:
                config30();
                break;
            case 31:
                config31();
                break;
            case 32:
                config32();
                break;
            case 35:
                config35();
                break;
            case 36:
                config36();
                break;
            case 37:
                config37();
                break;
            case 38:
                config38();
                break;
            case 41:
                config41();
                break;
            case 45:
                config45();
                break;
            case 47:
                config47();
                break;
            // Case 0 shares the default branch, so passing 0 behaves exactly like passing an
            // unknown number.
            case 0:
            default:
                configDefault();
                break;
        }
    }

    /**
     * Three-entry baseline: config3, config4, config5, config8 and config19 keep these same three
     * arrays and change only kernel or DOL values, while config36, config37 and config38 change
     * only the second command string.
     */
    private void config1() {
        setArrAID(new String[]{"00A4040007B0123456781234", "00A4040007A0000000041010", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "MasterCard", "Partial"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F37049F47018F019F3201");
        setsDefaultTDOL("9F08");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Two entries, with only the first flag true; together with config47 it is one of the two
     * configs that store an empty app version string, and it uses "0484" for both country and
     * currency.
     */
    private void config2() {
        setArrAID(new String[]{"00A4040007A0000000031010", "00A4040007A0000000032010"});
        setArrAIDMultiple(new boolean[]{true, false});
        setArrBrand(new String[]{"VISA", "VISA ELECTRON"});

        //KernelConfig
        setsAppVernNum("");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0484");

        //KernelTransactionConfig
        setsDefaultDDOL("9F37049F47018F019F3201");
        setsDefaultTDOL("9F08");
        setsTXNCurrCode("0484");
        setsTXNCurrExp("02");
    }

    /**
     * Same as config1 except the deny code "0020000000" and the DDOL, which omits config1's
     * leading "9F3704".
     */
    private void config3() {
        setArrAID(new String[]{"00A4040007B0123456781234", "00A4040007A0000000041010", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "MasterCard", "Partial"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0020000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F47018F019F3201");
        setsDefaultTDOL("9F08");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Same as config1 except the online action code, "4000000000" instead of all zeros.
     */
    private void config4() {
        setArrAID(new String[]{"00A4040007B0123456781234", "00A4040007A0000000041010", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "MasterCard", "Partial"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("4000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F37049F47018F019F3201");
        setsDefaultTDOL("9F08");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Same arrays as config1, but the default code is "0020000000", the online code "F0E064F800"
     * and the TDOL is "".
     */
    private void config5() {
        setArrAID(new String[]{"00A4040007B0123456781234", "00A4040007A0000000041010", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "MasterCard", "Partial"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0020000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("F0E064F800");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F37049F47018F019F3201");
        setsDefaultTDOL("");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Same as config1 except the default action code "070703070F".
     */
    private void config8() {
        setArrAID(new String[]{"00A4040007B0123456781234", "00A4040007A0000000041010", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "MasterCard", "Partial"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("070703070F");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F37049F47018F019F3201");
        setsDefaultTDOL("9F08");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Uses shorter command strings than config1 and sets every flag true; DDOL, TDOL and exponent
     * are "", and the currency "0484" differs from the country "0056".
     */
    private void config17() {
        setArrAID(new String[]{"00A4040005B012345678", "00A4040005A000000004", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{true, true, true});
        setArrBrand(new String[]{"Non EMV", "MasterCard", "Partial"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("");
        setsDefaultTDOL("");
        setsTXNCurrCode("0484");
        setsTXNCurrExp("");
    }

    /**
     * config1's arrays with DDOL "9F3704" and an empty TDOL; these kernel values recur unchanged
     * in config30.
     */
    private void config19() {
        setArrAID(new String[]{"00A4040007B0123456781234", "00A4040007A0000000041010", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "MasterCard", "Partial"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F3704");
        setsDefaultTDOL("");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Replaces config1's second entry and labels it "JCB"; app version "0200" and the longer
     * "9F37049F1C089F1A029A03" DDOL, matching config29 except for the second command string.
     */
    private void config20() {
        setArrAID(new String[]{"00A4040007B0123456781234", "00A4040007A0000000651010", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "JCB", "Partial"});

        setsAppVernNum("0200");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F37049F1C089F1A029A03");
        setsDefaultTDOL("");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Second entry and label differ from config1, and the app version and country code share the
     * value "0096"; DDOL is "9F3704".
     */
    private void config21() {
        setArrAID(new String[]{"00A4040007B0123456781234", "00A4040007A0000000031010", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "VISA", "Partial"});

        setsAppVernNum("0096");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0096");

        //KernelTransactionConfig
        setsDefaultDDOL("9F3704");
        setsDefaultTDOL("");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * config1 without its first entry: all three arrays drop their first element together, so
     * "MasterCard" moves to index 0 and "Partial" to index 1, and the index alignment holds.
     */
    private void config22() {
        setArrAID(new String[]{"00A4040007A0000000041010", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, true});
        setArrBrand(new String[]{"MasterCard", "Partial"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F37049F47018F019F3201");
        setsDefaultTDOL("9F08");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * The only single-entry config: each array has length 1, so index 0 is the only valid position
     * for any code that reads the arrays by index.
     */
    private void config24() {
        setArrAID(new String[]{"00A404000AA0000000090807060504"});
        setArrAIDMultiple(new boolean[]{false});
        setArrBrand(new String[]{"Non EMV"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F37049F47018F019F3201");
        setsDefaultTDOL("9F08");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Same kernel and DDOL values as config20, but the second command string is the longer form
     * that ends in a run of zeros.
     */
    private void config29() {
        setArrAID(new String[]{"00A4040007B0123456781234",
                "00A4040010A0000000651010000000000000000000", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "JCB", "Partial"});

        //KernelConfig
        setsAppVernNum("0200");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F37049F1C089F1A029A03");
        setsDefaultTDOL("");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Second entry is the long zero-padded form of config1's second string; every kernel and DOL
     * value equals config19's.
     */
    private void config30() {
        setArrAID(new String[]{"00A4040007B0123456781234",
                "00A4040010A0000000041010000000000000000000", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "JCB", "Partial"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F3704");
        setsDefaultTDOL("");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Long zero-padded second entry labeled "VISA", app version "008C", and DDOL "9F3704".
     */
    private void config31() {
        setArrAID(new String[]{"00A4040007B0123456781234",
                "00A4040010A0000000031010000000000000000000", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "VISA", "Partial"});

        //KernelConfig
        setsAppVernNum("008C");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F3704");
        setsDefaultTDOL("");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Second entry labeled "AXP" with app version "0001"; config35 keeps every value except the
     * second command string.
     */
    private void config32() {
        setArrAID(new String[]{"00A4040007B0123456781234", "00A4040008A000000025010501",
                "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "AXP", "Partial"});

        //KernelConfig
        setsAppVernNum("0001");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F3704");
        setsDefaultTDOL("");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Same as config32 except that the second command string is the longer form ending in zeros.
     */
    private void config35() {
        setArrAID(new String[]{"00A4040007B0123456781234",
                "00A4040010A0000000250105010000000000000000", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "AXP", "Partial"});

        //KernelConfig
        setsAppVernNum("0001");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F3704");
        setsDefaultTDOL("");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Same as config1 except the second command string, which is the shorter
     * "00A4040005A000000004".
     */
    private void config36() {
        setArrAID(new String[]{"00A4040007B0123456781234", "00A4040005A000000004", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "MasterCard", "Partial"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F37049F47018F019F3201");
        setsDefaultTDOL("9F08");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Same as config1 except the second command string "00A4040008A000000004101000".
     */
    private void config37() {
        setArrAID(new String[]{"00A4040007B0123456781234", "00A4040008A000000004101000",
                "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "MasterCard", "Partial"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F37049F47018F019F3201");
        setsDefaultTDOL("9F08");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Same as config1 except the second command string, the long zero-padded form also used by
     * config30.
     */
    private void config38() {
        setArrAID(new String[]{"00A4040007B0123456781234",
                "00A4040010A0000000041010000000000000000000", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, true});
        setArrBrand(new String[]{"Non EMV", "MasterCard", "Partial"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F37049F47018F019F3201");
        setsDefaultTDOL("9F08");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Three entries that share everything up to their last two characters (01, 02, 03), each
     * flagged true; the labels are config1's, still paired by index.
     */
    private void config41() {
        setArrAID(new String[]{"00A4040008A000000004101001", "00A4040008A000000004101002",
                "00A4040008A000000004101003"});
        setArrAIDMultiple(new boolean[]{true, true, true});
        setArrBrand(new String[]{"Non EMV", "MasterCard", "Partial"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F37049F47018F019F3201");
        setsDefaultTDOL("9F08");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Same as config1 except that the first flag is true as well as the last.
     */
    private void config45() {
        setArrAID(new String[]{"00A4040007B0123456781234", "00A4040007A0000000041010",
                "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{true, false, true});
        setArrBrand(new String[]{"Non EMV", "MasterCard", "Partial"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("9F37049F47018F019F3201");
        setsDefaultTDOL("9F08");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Every flag is false, the floor limit is "0", and the app version, DDOL and TDOL are all "".
     */
    private void config47() {
        setArrAID(new String[]{"00A4040005B012345678", "00A4040005A000000004", "00A4040005A000000010"});
        setArrAIDMultiple(new boolean[]{false, false, false});
        setArrBrand(new String[]{"Non EMV", "MasterCard", "Partial"});

        //KernelConfig
        setsAppVernNum("");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("0");
        setsTermCountryC("0056");

        //KernelTransactionConfig
        setsDefaultDDOL("");
        setsDefaultTDOL("");
        setsTXNCurrCode("0978");
        setsTXNCurrExp("02");
    }

    /**
     * Reached for 0 and for any unlisted number; eight entries with every flag true, country and
     * currency both "0484", and empty DDOL, TDOL and exponent.
     */
    private void configDefault() {
        setArrAID(new String[]{"00A4040007A0000000041010", "00A4040007A0000000043060",
                "00A4040007A0000000031010", "00A4040007A0000000032010",
                "00A4040007A0000000033010", "00A4040007A0000000042010",
                "00A4040008A000000025010501", "00A4040007A0000000046000"});
        setArrAIDMultiple(new boolean[]{true, true, true, true, true, true, true, true});
        // Eight labels for eight entries; the repeated "VISA" and "MasterCard" labels belong to
        // different command strings.
        setArrBrand(new String[]{"MasterCard", "Maestro", "VISA", "VISA Electron", "VISA",
                "MasterCard", "AMEX", "MasterCard Collis"});

        //KernelConfig
        setsAppVernNum("0002");
        setsTermActCDef("0000000000");
        setsTermActCDeny("0000000000");
        setsTermActCOnL("0000000000");
        setsTermFloorLimit("100");
        setsTermCountryC("0484");

        //KernelTransactionConfig
        setsDefaultDDOL("");
        setsDefaultTDOL("");
        setsTXNCurrCode("0484");
        setsTXNCurrExp("");
    }

    /**
     * Returns the field's own array, not a copy, so a caller that writes into it changes this
     * instance for every later caller.
     */
    protected String[] getArrAID() {
        return arrAID;
    }

    /**
     * Stores the reference as given with no length check; each config must pass an array as long
     * as the flag and brand arrays to keep the index alignment.
     */
    private void setArrAID(String[] arrAID) {
        this.arrAID = arrAID;
    }

    /**
     * Same array object as the field; labels are read by the same index as the command strings.
     */
    protected String[] getArrBrand() {
        return arrBrand;
    }

    private void setArrBrand(String[] arrBrand) {
        this.arrBrand = arrBrand;
    }

    /**
     * Strings are immutable, so the string getters hand out values that callers cannot alter in
     * place.
     */
    protected String getsAppVernNum() {
        return sAppVernNum;
    }

    /**
     * Like all setters here, it is private and only reached from the config methods during
     * construction.
     */
    private void setsAppVernNum(String sAppVernNum) {
        this.sAppVernNum = sAppVernNum;
    }

    /**
     * Ten hex characters in every config, most often all zeros.
     */
    protected String getsTermActCDef() {
        return sTermActCDef;
    }

    private void setsTermActCDef(String sTermActCDef) {
        this.sTermActCDef = sTermActCDef;
    }

    protected String getsTermActCDeny() {
        return sTermActCDeny;
    }

    private void setsTermActCDeny(String sTermActCDeny) {
        this.sTermActCDeny = sTermActCDeny;
    }

    protected String getsTermActCOnL() {
        return sTermActCOnL;
    }

    private void setsTermActCOnL(String sTermActCOnL) {
        this.sTermActCOnL = sTermActCOnL;
    }

    /**
     * May return "" (config5, config17, config19 and others); the value is passed back unchanged.
     */
    protected String getsDefaultTDOL() {
        return sDefaultTDOL;
    }

    private void setsDefaultTDOL(String sDefaultTDOL) {
        this.sDefaultTDOL = sDefaultTDOL;
    }

    /**
     * May return "" for config17, config47 and configDefault.
     */
    protected String getsDefaultDDOL() {
        return sDefaultDDOL;
    }

    private void setsDefaultDDOL(String sDefaultDDOL) {
        this.sDefaultDDOL = sDefaultDDOL;
    }

    /**
     * Four characters in every config, "0978" or "0484".
     */
    protected String getsTXNCurrCode() {
        return sTXNCurrCode;
    }

    private void setsTXNCurrCode(String sTXNCurrCode) {
        this.sTXNCurrCode = sTXNCurrCode;
    }

    /**
     * Returns "02" except for config17 and configDefault, where "" reaches the caller unchanged.
     */
    protected String getsTXNCurrExp() {
        return sTXNCurrExp;
    }

    private void setsTXNCurrExp(String sTXNCurrExp) {
        this.sTXNCurrExp = sTXNCurrExp;
    }

    /**
     * Returned as text; a caller that needs a number must parse it, and "100" and "0" are the only
     * values set.
     */
    protected String getsTermFloorLimit() {
        return sTermFloorLimit;
    }

    private void setsTermFloorLimit(String sTermFloorLimit) {
        this.sTermFloorLimit = sTermFloorLimit;
    }

    /**
     * Four characters in every config: "0056", "0484" or "0096".
     */
    protected String getsTermCountryC() {
        return sTermCountryC;
    }

    private void setsTermCountryC(String sTermCountryC) {
        this.sTermCountryC = sTermCountryC;
    }

    /**
     * Same array object as the field, with one flag per entry of the command-string array.
     */
    protected boolean[] getArrAIDMultiple() {
        return arrAIDMultiple;
    }

    /**
     * No length check; the config methods keep it as long as arrAID.
     */
    private void setArrAIDMultiple(boolean[] arrAIDMultiple) {
        this.arrAIDMultiple = arrAIDMultiple;
    }

}
