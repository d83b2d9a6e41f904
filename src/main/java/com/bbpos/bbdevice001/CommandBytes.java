package com.bbpos.bbdevice001;

/**
 * Each constant is the parsed form of its hex string, and its name mirrors that string. Keep the
 * two in sync when adding a code. Declaration order carries no meaning, because no initializer
 * reads another constant.
 */
abstract class CommandBytes {
    /**
     * These arrays are shared and mutable. Writing into one changes it for every user, so callers
     * must copy before changing bytes.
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
        // Static blocks and field initializers run in textual order, so these calls run between
        // the neighbouring constants. An exception from any of them fails class initialization,
        // and every constant becomes unusable.
        HexUtil.hexToBytes("800A");
        HexUtil.hexToBytes("000B");
        HexUtil.hexToBytes("800C");
        HexUtil.hexToBytes("000D");
    }

    protected static final byte[] CMD_800E = HexUtil.hexToBytes("800E");
    protected static final byte[] CMD_000F = HexUtil.hexToBytes("000F");
    protected static final byte[] CMD_0010 = HexUtil.hexToBytes("0010");

    static {
        HexUtil.hexToBytes("8032");
    }

    protected static final byte[] CMD_0033 = HexUtil.hexToBytes("0033");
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
    protected static final byte[] CMD_8010 = HexUtil.hexToBytes("8010");
    protected static final byte[] CMD_0011 = HexUtil.hexToBytes("0011");
    protected static final byte[] CMD_8300 = HexUtil.hexToBytes("8300");
    protected static final byte[] CMD_0301 = HexUtil.hexToBytes("0301");

    static {
        HexUtil.hexToBytes("8274");
    }

    protected static final byte[] CMD_0275 = HexUtil.hexToBytes("0275");
    protected static final byte[] CMD_0276 = HexUtil.hexToBytes("0276");
    protected static final byte[] CMD_8277 = HexUtil.hexToBytes("8277");

    static {
        HexUtil.hexToBytes("8278");
    }

    protected static final byte[] CMD_0279 = HexUtil.hexToBytes("0279");
    protected static final byte[] CMD_027A = HexUtil.hexToBytes("027A");
    protected static final byte[] CMD_827B = HexUtil.hexToBytes("827B");

    static {
        HexUtil.hexToBytes("827C");
    }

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

    protected static final byte[] CMD_0D43 = HexUtil.hexToBytes("0D43");
    protected static final byte[] CMD_8D45 = HexUtil.hexToBytes("8D45");
    protected static final byte[] CMD_0D44 = HexUtil.hexToBytes("0D44");
    protected static final byte[] CMD_0210 = HexUtil.hexToBytes("0210");
    protected static final byte[] CMD_8211 = HexUtil.hexToBytes("8211");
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
    protected static final byte[] CMD_8130 = HexUtil.hexToBytes("8130");
    protected static final byte[] CMD_0131 = HexUtil.hexToBytes("0131");
    protected static final byte[] CMD_0132 = HexUtil.hexToBytes("0132");
    protected static final byte[] CMD_8133 = HexUtil.hexToBytes("8133");
    protected static final byte[] CMD_8312 = HexUtil.hexToBytes("8312");
    protected static final byte[] CMD_0313 = HexUtil.hexToBytes("0313");
    protected static final byte[] CMD_0314 = HexUtil.hexToBytes("0314");
    protected static final byte[] CMD_8315 = HexUtil.hexToBytes("8315");
    protected static final byte[] CMD_8316 = HexUtil.hexToBytes("8316");
    protected static final byte[] CMD_0317 = HexUtil.hexToBytes("0317");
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
}
