/*
 * Holds the device command codes as byte arrays, each made once by HexUtil.hexToBytes when the
 * class is first initialized, then gives many of them a readable alias. The aliases are plain
 * references to the CMD_ arrays, assigned in the order the CMD_ constants are declared, so both
 * names of a code point to the same object. Codes converted in the static blocks get no field, so
 * the alias order passes straight over them.
 */
package com.bbpos.bbdevice001;

/**
 * Abstract with no instance members: the constants are read through the class name, by subclasses,
 * or anywhere in the package, since protected also opens them package-wide.
 */
abstract class CommandBytes {
    /**
     * Each CMD_ name repeats the hex text it is built from, so name and bytes can be checked
     * against each other; a new code needs both to match and must sit where the alias order
     * expects it.
     */
    protected static final byte[] CMD_8000 = HexUtil.hexToBytes("8000");
    protected static final byte[] CMD_0001 = HexUtil.hexToBytes("0001");
    protected static final byte[] CMD_8004 = HexUtil.hexToBytes("8004");
    protected static final byte[] CMD_0005 = HexUtil.hexToBytes("0005");
    protected static final byte[] CMD_0006 = HexUtil.hexToBytes("0006");
    protected static final byte[] CMD_8007 = HexUtil.hexToBytes("8007");
    protected static final byte[] CMD_0008 = HexUtil.hexToBytes("0008");
    protected static final byte[] CMD_8009 = HexUtil.hexToBytes("8009");
    protected static final byte[] CMD_0026 = HexUtil.hexToBytes("0026");
    protected static final byte[] CMD_8027 = HexUtil.hexToBytes("8027");
    protected static final byte[] CMD_0290 = HexUtil.hexToBytes("0290");
    protected static final byte[] CMD_8291 = HexUtil.hexToBytes("8291");

    // codes converted without being kept in a constant
    static {
        HexUtil.hexToBytes("800A");
        HexUtil.hexToBytes("000B");
        HexUtil.hexToBytes("800C");
        HexUtil.hexToBytes("000D");
    }

    /**
     * START_EMV binds here, right after SET_AMOUNT, because the four codes in the block above have
     * no field.
     */
    protected static final byte[] CMD_800E = HexUtil.hexToBytes("800E");
    protected static final byte[] CMD_000F = HexUtil.hexToBytes("000F");
    protected static final byte[] CMD_0010 = HexUtil.hexToBytes("0010");

    static {
        HexUtil.hexToBytes("8032");
    }

    /**
     * SET_TKEK_RESULT takes CMD_0010 and SET_TCMACK_RESULT takes this one, since 8032 above is not
     * kept.
     */
    protected static final byte[] CMD_0033 = HexUtil.hexToBytes("0033");
    /**
     * From here the codes mostly come in neighbouring pairs, and the aliases follow suit, e.g.
     * REQUEST_EVENT and REQUEST_EVENT_ACK take CMD_0101 and CMD_0102.
     */
    protected static final byte[] CMD_8100 = HexUtil.hexToBytes("8100");
    protected static final byte[] CMD_0101 = HexUtil.hexToBytes("0101");
    protected static final byte[] CMD_0102 = HexUtil.hexToBytes("0102");
    protected static final byte[] CMD_8103 = HexUtil.hexToBytes("8103");
    protected static final byte[] CMD_8104 = HexUtil.hexToBytes("8104");
    protected static final byte[] CMD_0105 = HexUtil.hexToBytes("0105");
    protected static final byte[] CMD_0106 = HexUtil.hexToBytes("0106");
    protected static final byte[] CMD_8107 = HexUtil.hexToBytes("8107");
    protected static final byte[] CMD_8108 = HexUtil.hexToBytes("8108");
    protected static final byte[] CMD_0109 = HexUtil.hexToBytes("0109");
    protected static final byte[] CMD_010A = HexUtil.hexToBytes("010A");
    protected static final byte[] CMD_810B = HexUtil.hexToBytes("810B");
    protected static final byte[] CMD_8116 = HexUtil.hexToBytes("8116");
    protected static final byte[] CMD_0117 = HexUtil.hexToBytes("0117");
    protected static final byte[] CMD_0118 = HexUtil.hexToBytes("0118");
    protected static final byte[] CMD_8119 = HexUtil.hexToBytes("8119");
    /**
     * CMD_010C is declared after CMD_8119 rather than after CMD_810B; because aliases follow
     * declaration order, STATE_EVENT_ACK gets CMD_010C.
     */
    protected static final byte[] CMD_010C = HexUtil.hexToBytes("010C");
    protected static final byte[] CMD_810D = HexUtil.hexToBytes("810D");
    protected static final byte[] CMD_810E = HexUtil.hexToBytes("810E");
    protected static final byte[] CMD_010F = HexUtil.hexToBytes("010F");
    protected static final byte[] CMD_0110 = HexUtil.hexToBytes("0110");
    protected static final byte[] CMD_8111 = HexUtil.hexToBytes("8111");
    protected static final byte[] CMD_0112 = HexUtil.hexToBytes("0112");
    protected static final byte[] CMD_8113 = HexUtil.hexToBytes("8113");
    protected static final byte[] CMD_8114 = HexUtil.hexToBytes("8114");
    protected static final byte[] CMD_0115 = HexUtil.hexToBytes("0115");
    /**
     * Start of the run bound to APP_LIST through WRITE_EVENT_ACK, ending at CMD_022B.
     */
    protected static final byte[] CMD_8200 = HexUtil.hexToBytes("8200");
    protected static final byte[] CMD_0201 = HexUtil.hexToBytes("0201");
    protected static final byte[] CMD_8202 = HexUtil.hexToBytes("8202");
    protected static final byte[] CMD_0203 = HexUtil.hexToBytes("0203");
    protected static final byte[] CMD_0204 = HexUtil.hexToBytes("0204");
    protected static final byte[] CMD_8205 = HexUtil.hexToBytes("8205");
    protected static final byte[] CMD_8206 = HexUtil.hexToBytes("8206");
    protected static final byte[] CMD_0207 = HexUtil.hexToBytes("0207");
    protected static final byte[] CMD_0208 = HexUtil.hexToBytes("0208");
    protected static final byte[] CMD_8209 = HexUtil.hexToBytes("8209");
    protected static final byte[] CMD_020A = HexUtil.hexToBytes("020A");
    protected static final byte[] CMD_820B = HexUtil.hexToBytes("820B");
    protected static final byte[] CMD_820C = HexUtil.hexToBytes("820C");
    protected static final byte[] CMD_020D = HexUtil.hexToBytes("020D");
    protected static final byte[] CMD_0212 = HexUtil.hexToBytes("0212");
    protected static final byte[] CMD_8213 = HexUtil.hexToBytes("8213");
    protected static final byte[] CMD_8214 = HexUtil.hexToBytes("8214");
    protected static final byte[] CMD_0215 = HexUtil.hexToBytes("0215");
    protected static final byte[] CMD_8218 = HexUtil.hexToBytes("8218");
    protected static final byte[] CMD_0219 = HexUtil.hexToBytes("0219");
    protected static final byte[] CMD_0226 = HexUtil.hexToBytes("0226");
    protected static final byte[] CMD_8227 = HexUtil.hexToBytes("8227");
    protected static final byte[] CMD_0228 = HexUtil.hexToBytes("0228");
    protected static final byte[] CMD_8229 = HexUtil.hexToBytes("8229");
    protected static final byte[] CMD_822A = HexUtil.hexToBytes("822A");
    protected static final byte[] CMD_022B = HexUtil.hexToBytes("022B");

    static {
        HexUtil.hexToBytes("822C");
    }

    /**
     * PIN_RESULT_EVENT takes CMD_022D because 822C above has no field.
     */
    protected static final byte[] CMD_022D = HexUtil.hexToBytes("022D");
    protected static final byte[] CMD_822E = HexUtil.hexToBytes("822E");
    protected static final byte[] CMD_022F = HexUtil.hexToBytes("022F");
    protected static final byte[] CMD_0230 = HexUtil.hexToBytes("0230");
    protected static final byte[] CMD_8231 = HexUtil.hexToBytes("8231");
    protected static final byte[] CMD_0232 = HexUtil.hexToBytes("0232");
    protected static final byte[] CMD_8233 = HexUtil.hexToBytes("8233");
    protected static final byte[] CMD_8234 = HexUtil.hexToBytes("8234");
    protected static final byte[] CMD_0235 = HexUtil.hexToBytes("0235");
    protected static final byte[] CMD_8236 = HexUtil.hexToBytes("8236");
    protected static final byte[] CMD_0237 = HexUtil.hexToBytes("0237");

    static {
        HexUtil.hexToBytes("8238");
    }

    /**
     * With 8238 skipped, NO_RESPONSE_EVENT and NO_RESPONSE_EVENT_ACK get CMD_0237 and CMD_0239.
     */
    protected static final byte[] CMD_0239 = HexUtil.hexToBytes("0239");
    protected static final byte[] CMD_823A = HexUtil.hexToBytes("823A");
    protected static final byte[] CMD_023B = HexUtil.hexToBytes("023B");
    protected static final byte[] CMD_023C = HexUtil.hexToBytes("023C");
    protected static final byte[] CMD_823D = HexUtil.hexToBytes("823D");
    protected static final byte[] CMD_023E = HexUtil.hexToBytes("023E");
    protected static final byte[] CMD_823F = HexUtil.hexToBytes("823F");
    protected static final byte[] CMD_0240 = HexUtil.hexToBytes("0240");
    protected static final byte[] CMD_8241 = HexUtil.hexToBytes("8241");
    protected static final byte[] CMD_0248 = HexUtil.hexToBytes("0248");
    protected static final byte[] CMD_8249 = HexUtil.hexToBytes("8249");
    protected static final byte[] CMD_8250 = HexUtil.hexToBytes("8250");
    protected static final byte[] CMD_0251 = HexUtil.hexToBytes("0251");
    protected static final byte[] CMD_8252 = HexUtil.hexToBytes("8252");
    protected static final byte[] CMD_0253 = HexUtil.hexToBytes("0253");
    protected static final byte[] CMD_8254 = HexUtil.hexToBytes("8254");
    protected static final byte[] CMD_0255 = HexUtil.hexToBytes("0255");
    protected static final byte[] CMD_8260 = HexUtil.hexToBytes("8260");
    protected static final byte[] CMD_0261 = HexUtil.hexToBytes("0261");
    protected static final byte[] CMD_8262 = HexUtil.hexToBytes("8262");
    protected static final byte[] CMD_0263 = HexUtil.hexToBytes("0263");
    protected static final byte[] CMD_8264 = HexUtil.hexToBytes("8264");
    protected static final byte[] CMD_0265 = HexUtil.hexToBytes("0265");
    protected static final byte[] CMD_0266 = HexUtil.hexToBytes("0266");
    protected static final byte[] CMD_8267 = HexUtil.hexToBytes("8267");
    protected static final byte[] CMD_8270 = HexUtil.hexToBytes("8270");
    protected static final byte[] CMD_0271 = HexUtil.hexToBytes("0271");
    protected static final byte[] CMD_8272 = HexUtil.hexToBytes("8272");
    protected static final byte[] CMD_0273 = HexUtil.hexToBytes("0273");
    /**
     * These four break the numeric run but keep their place in the alias order: READ_TAGS_RESULT
     * through ECHO_TEST bind to CMD_8010 through CMD_0301.
     */
    protected static final byte[] CMD_8010 = HexUtil.hexToBytes("8010");
    protected static final byte[] CMD_0011 = HexUtil.hexToBytes("0011");
    protected static final byte[] CMD_8300 = HexUtil.hexToBytes("8300");
    protected static final byte[] CMD_0301 = HexUtil.hexToBytes("0301");

    static {
        HexUtil.hexToBytes("8274");
    }

    /**
     * ACCEPT_RESULT resumes here after ECHO_TEST, since 8274 above is not kept.
     */
    protected static final byte[] CMD_0275 = HexUtil.hexToBytes("0275");
    protected static final byte[] CMD_0276 = HexUtil.hexToBytes("0276");
    protected static final byte[] CMD_8277 = HexUtil.hexToBytes("8277");

    static {
        HexUtil.hexToBytes("8278");
    }

    /**
     * With 8278 skipped, CANCEL_RESULT follows KEY_INPUT_RESULT and takes CMD_0279.
     */
    protected static final byte[] CMD_0279 = HexUtil.hexToBytes("0279");
    protected static final byte[] CMD_027A = HexUtil.hexToBytes("027A");
    protected static final byte[] CMD_827B = HexUtil.hexToBytes("827B");

    static {
        HexUtil.hexToBytes("827C");
    }

    /**
     * PIN_COMMAND takes CMD_027D because 827C has no field.
     */
    protected static final byte[] CMD_027D = HexUtil.hexToBytes("027D");
    protected static final byte[] CMD_027E = HexUtil.hexToBytes("027E");
    protected static final byte[] CMD_827F = HexUtil.hexToBytes("827F");
    protected static final byte[] CMD_8280 = HexUtil.hexToBytes("8280");
    protected static final byte[] CMD_0281 = HexUtil.hexToBytes("0281");
    protected static final byte[] CMD_8282 = HexUtil.hexToBytes("8282");
    protected static final byte[] CMD_0283 = HexUtil.hexToBytes("0283");
    protected static final byte[] CMD_8284 = HexUtil.hexToBytes("8284");
    protected static final byte[] CMD_0285 = HexUtil.hexToBytes("0285");
    protected static final byte[] CMD_8286 = HexUtil.hexToBytes("8286");
    protected static final byte[] CMD_0287 = HexUtil.hexToBytes("0287");
    protected static final byte[] CMD_8288 = HexUtil.hexToBytes("8288");
    protected static final byte[] CMD_0289 = HexUtil.hexToBytes("0289");
    protected static final byte[] CMD_828A = HexUtil.hexToBytes("828A");
    protected static final byte[] CMD_028B = HexUtil.hexToBytes("028B");

    static {
        HexUtil.hexToBytes("8D42");
    }

    /**
     * RECORD_RESULT, RECORD_DATA_RESULT and RECORD_REMOVE_RESULT take these three in declared
     * order, so CMD_8D45 is bound before CMD_0D44.
     */
    protected static final byte[] CMD_0D43 = HexUtil.hexToBytes("0D43");
    protected static final byte[] CMD_8D45 = HexUtil.hexToBytes("8D45");
    protected static final byte[] CMD_0D44 = HexUtil.hexToBytes("0D44");
    protected static final byte[] CMD_0210 = HexUtil.hexToBytes("0210");
    protected static final byte[] CMD_8211 = HexUtil.hexToBytes("8211");
    /**
     * These eight codes bind to SET_TKEK_COMMAND through COMMAND_STATUS_RESULT.
     */
    protected static final byte[] CMD_8C32 = HexUtil.hexToBytes("8C32");
    protected static final byte[] CMD_0C33 = HexUtil.hexToBytes("0C33");
    protected static final byte[] CMD_8C36 = HexUtil.hexToBytes("8C36");
    protected static final byte[] CMD_0C37 = HexUtil.hexToBytes("0C37");
    protected static final byte[] CMD_8C3A = HexUtil.hexToBytes("8C3A");
    protected static final byte[] CMD_0C3B = HexUtil.hexToBytes("0C3B");
    protected static final byte[] CMD_8C3E = HexUtil.hexToBytes("8C3E");
    protected static final byte[] CMD_0C3F = HexUtil.hexToBytes("0C3F");
    protected static final byte[] CMD_8034 = HexUtil.hexToBytes("8034");
    protected static final byte[] CMD_0035 = HexUtil.hexToBytes("0035");

    static {
        HexUtil.hexToBytes("8036");
    }

    /**
     * MODE_RESULT takes CMD_0037 as 8036 is not kept; RESEND_REQUEST then takes CMD_5001.
     */
    protected static final byte[] CMD_0037 = HexUtil.hexToBytes("0037");
    protected static final byte[] CMD_5001 = HexUtil.hexToBytes("5001");
    protected static final byte[] CMD_8306 = HexUtil.hexToBytes("8306");
    protected static final byte[] CMD_0307 = HexUtil.hexToBytes("0307");
    protected static final byte[] CMD_030A = HexUtil.hexToBytes("030A");
    protected static final byte[] CMD_830B = HexUtil.hexToBytes("830B");
    protected static final byte[] CMD_030C = HexUtil.hexToBytes("030C");
    protected static final byte[] CMD_830D = HexUtil.hexToBytes("830D");
    protected static final byte[] CMD_030E = HexUtil.hexToBytes("030E");
    protected static final byte[] CMD_830F = HexUtil.hexToBytes("830F");
    protected static final byte[] CMD_0310 = HexUtil.hexToBytes("0310");
    protected static final byte[] CMD_8311 = HexUtil.hexToBytes("8311");
    /**
     * CMD_8130 to CMD_8133 sit among the 83xx codes, and MODE_CHECK_RESULT through
     * TEST_COMPLETE_EVENT follow that placement before TEST_COMPLETE_ACK takes CMD_8312.
     */
    protected static final byte[] CMD_8130 = HexUtil.hexToBytes("8130");
    protected static final byte[] CMD_0131 = HexUtil.hexToBytes("0131");
    protected static final byte[] CMD_0132 = HexUtil.hexToBytes("0132");
    protected static final byte[] CMD_8133 = HexUtil.hexToBytes("8133");
    protected static final byte[] CMD_8312 = HexUtil.hexToBytes("8312");
    protected static final byte[] CMD_0313 = HexUtil.hexToBytes("0313");
    protected static final byte[] CMD_0314 = HexUtil.hexToBytes("0314");
    /**
     * The alias list stops at FLAG_RESULT, which takes CMD_0314; this constant and each one
     * declared after it are reached only by their CMD_ name.
     */
    protected static final byte[] CMD_8315 = HexUtil.hexToBytes("8315");
    protected static final byte[] CMD_8316 = HexUtil.hexToBytes("8316");
    protected static final byte[] CMD_0317 = HexUtil.hexToBytes("0317");
    /**
     * Declared after the 83xx block and, like the rest of this tail, given no alias.
     */
    protected static final byte[] CMD_0128 = HexUtil.hexToBytes("0128");
    protected static final byte[] CMD_8129 = HexUtil.hexToBytes("8129");
    protected static final byte[] CMD_012A = HexUtil.hexToBytes("012A");
    protected static final byte[] CMD_812B = HexUtil.hexToBytes("812B");

    static {
        HexUtil.hexToBytes("8044");
    }

    protected static final byte[] CMD_0045 = HexUtil.hexToBytes("0045");

    static {
        HexUtil.hexToBytes("8040");
    }

    protected static final byte[] CMD_0041 = HexUtil.hexToBytes("0041");
    protected static final byte[] CMD_8046 = HexUtil.hexToBytes("8046");
    protected static final byte[] CMD_0047 = HexUtil.hexToBytes("0047");
    protected static final byte[] CMD_004C = HexUtil.hexToBytes("004C");
    protected static final byte[] CMD_804D = HexUtil.hexToBytes("804D");
    protected static final byte[] CMD_004E = HexUtil.hexToBytes("004E");
    protected static final byte[] CMD_804F = HexUtil.hexToBytes("804F");

    static {
        HexUtil.hexToBytes("8050");
    }

    protected static final byte[] CMD_0051 = HexUtil.hexToBytes("0051");

    static {
        HexUtil.hexToBytes("8C96");
    }

    /**
     * Each code from here to CMD_0C6F is kept right after a neighbour that the static block above
     * it discards, e.g. 8C96 before CMD_0C97.
     */
    protected static final byte[] CMD_0C97 = HexUtil.hexToBytes("0C97");

    static {
        HexUtil.hexToBytes("8C98");
    }

    protected static final byte[] CMD_0C99 = HexUtil.hexToBytes("0C99");

    static {
        HexUtil.hexToBytes("8C9A");
    }

    protected static final byte[] CMD_0C9B = HexUtil.hexToBytes("0C9B");

    static {
        HexUtil.hexToBytes("8C50");
    }

    protected static final byte[] CMD_0C51 = HexUtil.hexToBytes("0C51");

    static {
        HexUtil.hexToBytes("8C6E");
    }

    protected static final byte[] CMD_0C6F = HexUtil.hexToBytes("0C6F");

    // Command names used by CommandQueue, each bound to one of the codes above (one name per
    // code, in declaration order). The reader stand-in reads the same table.
    protected static final byte[] WRITE_RECORD = CMD_8000;
    /**
     * Each alias gets the array reference, not a copy, so WRITE_RECORD == CMD_8000 holds; final
     * fixes only the reference, and a change to the elements through either name shows through
     * both.
     */
    protected static final byte[] WRITE_BLOCK = CMD_0001;
    /**
     * Java rejects reading a static field by simple name in an initializer placed above its
     * declaration, so these aliases must stay below the CMD_ constants.
     */
    protected static final byte[] DEVICE_INFO = CMD_8004;
    protected static final byte[] CHECK_CARD = CMD_0005;
    protected static final byte[] TOGGLE = CMD_0006;
    protected static final byte[] EVENT = CMD_8007;
    protected static final byte[] SET_VALUE = CMD_0008;
    protected static final byte[] ENCRYPT_DATA = CMD_8009;
    protected static final byte[] SEND_DATA = CMD_0026;
    protected static final byte[] SET_TERMINAL_TIME = CMD_8027;
    protected static final byte[] READ_DEVICE_INFO = CMD_0290;
    protected static final byte[] SET_AMOUNT = CMD_8291;
    protected static final byte[] START_EMV = CMD_800E;
    protected static final byte[] SET_TSK_RESULT = CMD_000F;
    protected static final byte[] SET_TKEK_RESULT = CMD_0010;
    protected static final byte[] SET_TCMACK_RESULT = CMD_0033;
    protected static final byte[] SET_KEY_FINAL_RESULT = CMD_8100;
    protected static final byte[] REQUEST_EVENT = CMD_0101;
    /**
     * Each _ACK name takes the code declared right after its partner's, whatever its leading
     * digit: REQUEST_EVENT_ACK is CMD_0102 but DISPLAY_TEXT_ACK is CMD_8104.
     */
    protected static final byte[] REQUEST_EVENT_ACK = CMD_0102;
    protected static final byte[] DISPLAY_TEXT = CMD_8103;
    protected static final byte[] DISPLAY_TEXT_ACK = CMD_8104;
    protected static final byte[] VALUE_REQUEST = CMD_0105;
    protected static final byte[] VALUE_REQUEST_ACK = CMD_0106;
    protected static final byte[] READER_STATE = CMD_8107;
    protected static final byte[] READER_STATE_ACK = CMD_8108;
    protected static final byte[] CARD_RESULT = CMD_0109;
    protected static final byte[] CARD_RESULT_ACK = CMD_010A;
    protected static final byte[] PIN_RESULT = CMD_810B;
    protected static final byte[] PIN_RESULT_ACK = CMD_8116;
    protected static final byte[] BLOCK_REQUEST = CMD_0117;
    protected static final byte[] BLOCK_REQUEST_ACK = CMD_0118;
    protected static final byte[] STATE_EVENT = CMD_8119;
    protected static final byte[] STATE_EVENT_ACK = CMD_010C;
    protected static final byte[] PRINTER_EVENT = CMD_810D;
    protected static final byte[] PRINTER_EVENT_ACK = CMD_810E;
    protected static final byte[] RECORD_FIELDS_EVENT = CMD_010F;
    protected static final byte[] RECORD_FIELDS_EVENT_ACK = CMD_0110;
    protected static final byte[] ENCRYPT_DATA_ACK = CMD_8111;
    protected static final byte[] AMOUNT_REQUEST = CMD_0112;
    protected static final byte[] AMOUNT_REQUEST_ACK = CMD_8113;
    protected static final byte[] CONFIRM_REQUEST = CMD_8114;
    protected static final byte[] CONFIRM_REQUEST_ACK = CMD_0115;
    protected static final byte[] APP_LIST = CMD_8200;
    protected static final byte[] APP_LIST_ACK = CMD_0201;
    protected static final byte[] INPUT_SOURCE_EVENT = CMD_8202;
    protected static final byte[] INPUT_SOURCE_EVENT_ACK = CMD_0203;
    protected static final byte[] TRANSACTION_RESULT = CMD_0204;
    protected static final byte[] TRANSACTION_RESULT_ACK = CMD_8205;
    protected static final byte[] JOB_DONE_EVENT = CMD_8206;
    protected static final byte[] JOB_DONE_EVENT_ACK = CMD_0207;
    protected static final byte[] CARD_DATA_EVENT = CMD_0208;
    protected static final byte[] CARD_DATA_EVENT_ACK = CMD_8209;
    protected static final byte[] RAW_DATA_EVENT = CMD_020A;
    protected static final byte[] RAW_DATA_EVENT_ACK = CMD_820B;
    protected static final byte[] KEY_INPUT_EVENT = CMD_820C;
    protected static final byte[] KEY_INPUT_EVENT_ACK = CMD_020D;
    protected static final byte[] CARD_MODE_EVENT = CMD_0212;
    protected static final byte[] CARD_MODE_EVENT_ACK = CMD_8213;
    protected static final byte[] READY_EVENT = CMD_8214;
    protected static final byte[] READY_EVENT_ACK = CMD_0215;
    protected static final byte[] DATA_EVENT = CMD_8218;
    protected static final byte[] DATA_EVENT_ACK = CMD_0219;
    protected static final byte[] READ_EVENT = CMD_0226;
    protected static final byte[] READ_EVENT_ACK = CMD_8227;
    protected static final byte[] UPDATE_EVENT = CMD_0228;
    protected static final byte[] UPDATE_EVENT_ACK = CMD_8229;
    protected static final byte[] WRITE_EVENT = CMD_822A;
    protected static final byte[] WRITE_EVENT_ACK = CMD_022B;
    protected static final byte[] PIN_RESULT_EVENT = CMD_022D;
    protected static final byte[] PIN_RESULT_EVENT_ACK = CMD_822E;
    protected static final byte[] FINISH_EVENT = CMD_022F;
    protected static final byte[] FINISH_EVENT_ACK = CMD_0230;
    protected static final byte[] FLAG_EVENT = CMD_8231;
    protected static final byte[] FLAG_EVENT_ACK = CMD_0232;
    protected static final byte[] KEYPAD_EVENT = CMD_8233;
    protected static final byte[] KEYPAD_EVENT_ACK = CMD_8234;
    protected static final byte[] SCREEN_EVENT = CMD_0235;
    protected static final byte[] SCREEN_EVENT_ACK = CMD_8236;
    protected static final byte[] NO_RESPONSE_EVENT = CMD_0237;
    protected static final byte[] NO_RESPONSE_EVENT_ACK = CMD_0239;
    protected static final byte[] POWER_EVENT = CMD_823A;
    protected static final byte[] POWER_EVENT_ACK = CMD_023B;
    protected static final byte[] IDLE_EVENT = CMD_023C;
    protected static final byte[] IDLE_EVENT_ACK = CMD_823D;
    protected static final byte[] SELECTION_EVENT = CMD_023E;
    protected static final byte[] SELECTION_EVENT_ACK = CMD_823F;
    protected static final byte[] VAS_EVENT = CMD_0240;
    protected static final byte[] VAS_EVENT_ACK = CMD_8241;
    protected static final byte[] VAS_END_EVENT = CMD_0248;
    protected static final byte[] VAS_END_EVENT_ACK = CMD_8249;
    protected static final byte[] CHECK_CARD_RESULT = CMD_8250;
    protected static final byte[] PIN_REQUEST_RESULT = CMD_0251;
    protected static final byte[] ENCRYPT_STATUS = CMD_8252;
    protected static final byte[] DATA_ACK_RESULT = CMD_0253;
    protected static final byte[] INPUT_RESULT = CMD_8254;
    protected static final byte[] AMOUNT_COMMAND = CMD_0255;
    protected static final byte[] AMOUNT_RESULT = CMD_8260;
    protected static final byte[] APP_LIST_STATUS = CMD_0261;
    protected static final byte[] PIN_STATUS = CMD_8262;
    protected static final byte[] DATA_REQUEST_COMMAND = CMD_0263;
    protected static final byte[] DATA_STATUS = CMD_8264;
    protected static final byte[] TRANSACTION_STATUS = CMD_0265;
    protected static final byte[] CARD_DATA_CANCEL_RESULT = CMD_0266;
    protected static final byte[] CARD_DATA_STATUS = CMD_8267;
    protected static final byte[] KSN_RESULT = CMD_8270;
    protected static final byte[] POWER_ON_RESULT = CMD_0271;
    protected static final byte[] POWER_OFF_RESULT = CMD_8272;
    protected static final byte[] APDU_RESULT = CMD_0273;
    protected static final byte[] READ_TAGS_RESULT = CMD_8010;
    protected static final byte[] WRITE_TAGS_RESULT = CMD_0011;
    protected static final byte[] PIN_BLOCK_RESULT = CMD_8300;
    protected static final byte[] ECHO_TEST = CMD_0301;
    protected static final byte[] ACCEPT_RESULT = CMD_0275;
    protected static final byte[] PRINT_RESPONSE = CMD_0276;
    protected static final byte[] KEY_INPUT_RESULT = CMD_8277;
    protected static final byte[] CANCEL_RESULT = CMD_0279;
    protected static final byte[] CHECK_CARD_COMMAND = CMD_027A;
    protected static final byte[] KEY_INPUT_COMMAND = CMD_827B;
    protected static final byte[] PIN_COMMAND = CMD_027D;
    protected static final byte[] SELECT_APP_COMMAND = CMD_027E;
    protected static final byte[] PRINT_COMMAND = CMD_827F;
    protected static final byte[] PIN_ENTRY_COMMAND = CMD_8280;
    protected static final byte[] CARD_DATA_COMMAND = CMD_0281;
    protected static final byte[] KEY_MODE_COMMAND = CMD_8282;
    protected static final byte[] APDU_SCRIPT_RESULT = CMD_0283;
    protected static final byte[] OTA_RESPONSE = CMD_8284;
    protected static final byte[] PRINT_RESULT = CMD_0285;
    protected static final byte[] PRINT_STATUS = CMD_8286;
    protected static final byte[] READ_CANCEL_RESULT = CMD_0287;
    protected static final byte[] UPDATE_CANCEL_RESULT = CMD_8288;
    protected static final byte[] WRITE_CANCEL_RESULT = CMD_0289;
    protected static final byte[] RECORD_LIST_RESULT = CMD_828A;
    protected static final byte[] RECORD_PAGE_REQUEST = CMD_028B;
    protected static final byte[] RECORD_RESULT = CMD_0D43;
    protected static final byte[] RECORD_DATA_RESULT = CMD_8D45;
    protected static final byte[] RECORD_REMOVE_RESULT = CMD_0D44;
    protected static final byte[] TAG_LIST_RESULT = CMD_0210;
    protected static final byte[] TLV_DATA_RESULT = CMD_8211;
    protected static final byte[] SET_TKEK_COMMAND = CMD_8C32;
    protected static final byte[] SET_TCMACK_COMMAND = CMD_0C33;
    protected static final byte[] SET_KEY_FINAL_COMMAND = CMD_8C36;
    protected static final byte[] KEY_INJECTION_RESULT = CMD_0C37;
    protected static final byte[] ENCRYPTED_DATA_RESULT = CMD_8C3A;
    protected static final byte[] KEY_LOAD_RESULT = CMD_0C3B;
    protected static final byte[] CONFIG_RESULT = CMD_8C3E;
    protected static final byte[] COMMAND_STATUS_RESULT = CMD_0C3F;
    protected static final byte[] COMMAND_DATA_RESULT = CMD_8034;
    protected static final byte[] SETTING_RESULT = CMD_0035;
    protected static final byte[] MODE_RESULT = CMD_0037;
    protected static final byte[] RESEND_REQUEST = CMD_5001;
    protected static final byte[] RANDOM_NUMBER_RESULT = CMD_8306;
    protected static final byte[] RESET_RESULT = CMD_0307;
    protected static final byte[] DEVICE_DATA_RESULT = CMD_030A;
    protected static final byte[] CONFIG_STATUS = CMD_830B;
    protected static final byte[] CONFIG_UPDATE_STATUS = CMD_030C;
    protected static final byte[] NDEF_RESULT = CMD_830D;
    protected static final byte[] NFC_DETECTION_EVENT = CMD_030E;
    protected static final byte[] NFC_DETECTION_EVENT_ACK = CMD_830F;
    protected static final byte[] SESSION_TOKEN_RESULT = CMD_0310;
    protected static final byte[] STANDBY_STATUS = CMD_8311;
    protected static final byte[] MODE_CHECK_RESULT = CMD_8130;
    protected static final byte[] MODE_SWITCH_RESULT = CMD_0131;
    protected static final byte[] TEST_RESULT = CMD_0132;
    protected static final byte[] TEST_COMPLETE_EVENT = CMD_8133;
    protected static final byte[] TEST_COMPLETE_ACK = CMD_8312;
    protected static final byte[] COUNT_RESULT = CMD_0313;
    protected static final byte[] FLAG_RESULT = CMD_0314;
    // Tags asked for by readDeviceInfo: the same list sendStatusRequest writes out.
    protected static final byte[] DEVICE_INFO_TAGS = HexUtil.hexToBytes("D3DF12D7D6D8D9DF8239DADBDF05DF06DF07DF31DF3FDF40D4DF5DDF5EDF25DF10DF0FDF826EDF8328DF8237DF08DF8349DF834ADF834FDF8363DF5F");
}
