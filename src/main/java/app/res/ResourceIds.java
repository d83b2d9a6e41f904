/*
 * Holds only public constants: int positions, each from 0 to 66, and int arrays of ids. A caller
 * passes one of the arrays to a lookup and reads each result back at a position, so a position is
 * valid only with an array longer than its value. Ids fall in two numeric sizes, eight-digit ones
 * near 16840000 and ten-digit ones near 2130900000. Every non-empty array lists its ids in
 * strictly ascending order with no repeats, so any smaller ids come first. Two arrays are empty.
 */
package app.res;

/**
 * Attribute id arrays for styled attribute lookups, and the indices of single attributes within them.
 */
public abstract class ResourceIds {

    /**
     * Each int constant from here on is a zero-based position: a value of 6 picks the seventh
     * element of whatever array the caller pairs it with, so that array needs at least 7 elements.
     * These are static final ints with literal values, so javac copies them into the classes that
     * read them, and a changed value reaches a caller only when that caller is recompiled.
     */
    public static final int ID_A = 6;
    public static final int ID_A0 = 14;
    public static final int ID_A1 = 1;
    public static final int ID_A2 = 3;
    public static final int ID_A4 = 9;
    /**
     * A position of 32 needs a paired array of at least 33 elements. If an id is inserted ahead of
     * it in that array, this value must grow by one, or it will name the neighbouring id instead.
     */
    public static final int ID_A6 = 32;
    public static final int ID_B = 7;
    public static final int ID_B0 = 15;
    public static final int ID_B2 = 4;
    /**
     * Equal values under different names are independent: ID_B3, ID_C1, ID_E2, ID_E5 and ID_G3 are
     * all 0, and nothing here ties them together, so changing one leaves the others as they are.
     */
    public static final int ID_B3 = 0;
    public static final int ID_B4 = 10;
    public static final int ID_B6 = 33;
    public static final int ID_C = 8;
    public static final int ID_C0 = 16;
    public static final int ID_C1 = 0;
    public static final int ID_C2 = 5;
    public static final int ID_C3 = 1;
    public static final int ID_C4 = 11;
    public static final int ID_C6 = 34;
    public static final int ID_D = 9;
    public static final int ID_D0 = 17;
    public static final int ID_D1 = 1;
    public static final int ID_D3 = 2;
    public static final int ID_D4 = 12;
    public static final int ID_D6 = 35;
    public static final int ID_E = 10;
    public static final int ID_E0 = 18;
    public static final int ID_E1 = 2;
    public static final int ID_E2 = 0;
    public static final int ID_E3 = 3;
    public static final int ID_E4 = 13;
    public static final int ID_E5 = 0;
    public static final int ID_E6 = 36;
    public static final int ID_F = 11;
    public static final int ID_F0 = 19;
    public static final int ID_F1 = 3;
    public static final int ID_F2 = 1;
    public static final int ID_F5 = 1;
    public static final int ID_F6 = 37;
    public static final int ID_G0 = 20;
    public static final int ID_G1 = 4;
    public static final int ID_G2 = 2;
    public static final int ID_G3 = 0;
    public static final int ID_G5 = 2;
    public static final int ID_G6 = 38;
    public static final int ID_H0 = 21;
    public static final int ID_H1 = 5;
    public static final int ID_H2 = 3;
    public static final int ID_H3 = 1;
    public static final int ID_H5 = 3;
    public static final int ID_H6 = 39;
    public static final int ID_I0 = 22;
    public static final int ID_I1 = 6;
    public static final int ID_I2 = 4;
    public static final int ID_I5 = 4;
    public static final int ID_I6 = 40;
    /**
     * Position 0 is in range for every non-empty array below, including the single-element ones,
     * but not for the two zero-length arrays.
     */
    public static final int ID_J = 0;
    public static final int ID_J0 = 23;
    public static final int ID_J1 = 7;
    public static final int ID_J2 = 5;
    public static final int ID_J3 = 0;
    public static final int ID_J5 = 5;
    public static final int ID_J6 = 41;
    public static final int ID_K = 1;
    public static final int ID_K0 = 24;
    public static final int ID_K1 = 8;
    public static final int ID_K2 = 6;
    public static final int ID_K3 = 1;
    public static final int ID_K5 = 6;
    public static final int ID_K6 = 42;
    public static final int ID_L0 = 25;
    public static final int ID_L1 = 9;
    public static final int ID_L2 = 7;
    public static final int ID_L5 = 7;
    public static final int ID_L6 = 43;
    public static final int ID_M = 0;
    public static final int ID_M0 = 26;
    public static final int ID_M1 = 10;
    public static final int ID_M2 = 8;
    public static final int ID_M5 = 8;
    public static final int ID_M6 = 44;
    public static final int ID_N = 1;
    public static final int ID_N0 = 27;
    public static final int ID_N1 = 11;
    public static final int ID_N2 = 9;
    public static final int ID_N3 = 0;
    public static final int ID_N4 = 0;
    public static final int ID_N5 = 9;
    public static final int ID_N6 = 45;
    public static final int ID_O = 2;
    public static final int ID_O0 = 28;
    public static final int ID_O1 = 12;
    public static final int ID_O2 = 10;
    public static final int ID_O3 = 1;
    public static final int ID_O5 = 10;
    public static final int ID_O6 = 46;
    public static final int ID_P = 3;
    public static final int ID_P0 = 29;
    public static final int ID_P1 = 15;
    public static final int ID_P2 = 11;
    public static final int ID_P3 = 2;
    public static final int ID_P5 = 12;
    public static final int ID_P6 = 47;
    public static final int ID_Q = 4;
    public static final int ID_Q0 = 30;
    public static final int ID_Q1 = 16;
    public static final int ID_Q2 = 12;
    public static final int ID_Q5 = 14;
    public static final int ID_Q6 = 48;
    public static final int ID_R = 5;
    public static final int ID_R0 = 31;
    public static final int ID_R2 = 13;
    public static final int ID_R3 = 0;
    public static final int ID_R6 = 49;
    public static final int ID_S = 6;
    public static final int ID_S0 = 32;
    public static final int ID_S1 = 0;
    public static final int ID_S2 = 14;
    public static final int ID_S3 = 1;
    public static final int ID_S5 = 0;
    public static final int ID_S6 = 50;
    public static final int ID_T = 7;
    public static final int ID_T0 = 33;
    public static final int ID_T2 = 15;
    public static final int ID_T3 = 2;
    public static final int ID_T4 = 0;
    public static final int ID_T6 = 51;
    public static final int ID_U = 8;
    public static final int ID_U0 = 34;
    public static final int ID_U2 = 16;
    public static final int ID_U5 = 0;
    public static final int ID_U6 = 52;
    public static final int ID_V = 9;
    public static final int ID_V0 = 35;
    public static final int ID_V2 = 19;
    public static final int ID_V5 = 1;
    public static final int ID_V6 = 53;
    public static final int ID_W = 10;
    public static final int ID_W0 = 36;
    public static final int ID_W2 = 20;
    public static final int ID_W3 = 0;
    public static final int ID_W4 = 0;
    public static final int ID_W5 = 2;
    public static final int ID_W6 = 54;
    public static final int ID_X = 11;
    public static final int ID_X0 = 37;
    public static final int ID_X1 = 0;
    public static final int ID_X3 = 1;
    public static final int ID_X4 = 1;
    public static final int ID_X5 = 3;
    public static final int ID_X6 = 55;
    public static final int ID_Y = 12;
    public static final int ID_Y0 = 39;
    public static final int ID_Y1 = 1;
    public static final int ID_Y2 = 0;
    public static final int ID_Y3 = 2;
    public static final int ID_Y4 = 2;
    public static final int ID_Y5 = 4;
    public static final int ID_Y6 = 56;
    public static final int ID_Z = 13;
    public static final int ID_Z0 = 40;
    public static final int ID_Z1 = 2;
    public static final int ID_Z2 = 1;
    public static final int ID_Z3 = 3;
    public static final int ID_Z4 = 3;
    public static final int ID_Z5 = 5;
    /**
     * 59 is in range only for an array with at least 60 elements. IDS_s and IDS_T5 both qualify.
     */
    public static final int ID_Z6 = 59;
    public static final int ID_a0 = 14;
    public static final int ID_a1 = 41;
    public static final int ID_a3 = 2;
    public static final int ID_a4 = 4;
    public static final int ID_a5 = 4;
    public static final int ID_a6 = 6;
    public static final int ID_a7 = 60;
    public static final int ID_b0 = 15;
    public static final int ID_b5 = 5;
    public static final int ID_b6 = 7;
    public static final int ID_b7 = 61;
    public static final int ID_c0 = 16;
    public static final int ID_c3 = 1;
    public static final int ID_c5 = 6;
    public static final int ID_c6 = 8;
    public static final int ID_c7 = 62;
    public static final int ID_d0 = 17;
    public static final int ID_d3 = 2;
    public static final int ID_d5 = 7;
    public static final int ID_d6 = 9;
    public static final int ID_d7 = 63;
    public static final int ID_e0 = 18;
    public static final int ID_e1 = 0;
    public static final int ID_e3 = 3;
    public static final int ID_e5 = 8;
    public static final int ID_e6 = 10;
    public static final int ID_e7 = 64;
    public static final int ID_f0 = 19;
    public static final int ID_f1 = 1;
    public static final int ID_f3 = 4;
    public static final int ID_f5 = 9;
    public static final int ID_f6 = 11;
    public static final int ID_f7 = 65;
    public static final int ID_g0 = 20;
    public static final int ID_g3 = 6;
    public static final int ID_g6 = 12;
    /**
     * 66 is the largest position declared here. IDS_T5 has exactly 67 elements, so 66 is its last
     * index, and IDS_s is longer still.
     */
    public static final int ID_g7 = 66;
    public static final int ID_h1 = 0;
    public static final int ID_h3 = 7;
    public static final int ID_h6 = 13;
    public static final int ID_i1 = 1;
    public static final int ID_i3 = 8;
    public static final int ID_i6 = 14;
    public static final int ID_i7 = 0;
    public static final int ID_j1 = 2;
    public static final int ID_j3 = 9;
    public static final int ID_j6 = 15;
    public static final int ID_j7 = 1;
    public static final int ID_k5 = 0;
    public static final int ID_k6 = 16;
    public static final int ID_k7 = 2;
    public static final int ID_l3 = 0;
    public static final int ID_l4 = 0;
    public static final int ID_l5 = 1;
    public static final int ID_l6 = 17;
    public static final int ID_m0 = 0;
    public static final int ID_m3 = 1;
    public static final int ID_m4 = 1;
    public static final int ID_m5 = 2;
    public static final int ID_m6 = 18;
    public static final int ID_n0 = 1;
    public static final int ID_n3 = 2;
    public static final int ID_n4 = 2;
    public static final int ID_n5 = 3;
    public static final int ID_n6 = 19;
    public static final int ID_o0 = 2;
    public static final int ID_o3 = 3;
    public static final int ID_o4 = 3;
    public static final int ID_o5 = 4;
    public static final int ID_o6 = 20;
    public static final int ID_p0 = 3;
    public static final int ID_p3 = 4;
    public static final int ID_p4 = 4;
    public static final int ID_p5 = 5;
    public static final int ID_p6 = 21;
    public static final int ID_q0 = 4;
    public static final int ID_q3 = 5;
    public static final int ID_q5 = 6;
    public static final int ID_q6 = 22;
    public static final int ID_r0 = 5;
    public static final int ID_r2 = 0;
    public static final int ID_r3 = 6;
    public static final int ID_r4 = 0;
    public static final int ID_r5 = 7;
    public static final int ID_r6 = 23;
    public static final int ID_s0 = 6;
    public static final int ID_s2 = 1;
    public static final int ID_s3 = 7;
    public static final int ID_s4 = 1;
    public static final int ID_s5 = 8;
    public static final int ID_s6 = 24;
    public static final int ID_t0 = 7;
    public static final int ID_t2 = 2;
    public static final int ID_t3 = 8;
    public static final int ID_t4 = 2;
    public static final int ID_t5 = 9;
    public static final int ID_t6 = 25;
    public static final int ID_u = 0;
    public static final int ID_u0 = 8;
    public static final int ID_u2 = 3;
    public static final int ID_u3 = 9;
    public static final int ID_u4 = 3;
    public static final int ID_u6 = 26;
    public static final int ID_v = 1;
    public static final int ID_v0 = 9;
    public static final int ID_v4 = 4;
    public static final int ID_v6 = 27;
    public static final int ID_w = 2;
    public static final int ID_w0 = 10;
    public static final int ID_w4 = 5;
    public static final int ID_w6 = 28;
    public static final int ID_x = 3;
    public static final int ID_x0 = 11;
    public static final int ID_x2 = 0;
    public static final int ID_x3 = 0;
    public static final int ID_x4 = 6;
    public static final int ID_x6 = 29;
    public static final int ID_y = 4;
    public static final int ID_y0 = 12;
    public static final int ID_y2 = 1;
    public static final int ID_y3 = 1;
    public static final int ID_y4 = 7;
    public static final int ID_y6 = 30;
    public static final int ID_z = 5;
    public static final int ID_z0 = 13;
    public static final int ID_z1 = 0;
    public static final int ID_z2 = 2;
    public static final int ID_z3 = 2;
    public static final int ID_z4 = 8;
    public static final int ID_z6 = 31;
    /**
     * 29 elements, so positions 0 to 28. Treat the contents as read-only: final fixes only the
     * reference, so a write into any element of this or any other array here is seen by every
     * reader. 2130903383 is at position 3 here but at 5 in IDS_l7.
     */
    public static final int[] IDS_a = new int[]{2130903108, 2130903115, 2130903116, 2130903383, 2130903384, 2130903385,
            2130903386, 2130903387, 2130903388, 2130903466, 2130903484, 2130903485, 2130903516, 2130903626, 2130903633,
            2130903639, 2130903640, 2130903644, 2130903663, 2130903689, 2130903826, 2130903951, 2130904003, 2130904010,
            2130904011, 2130904126, 2130904130, 2130904261, 2130904275};
    /**
     * A single element, so only position 0 is valid. The same id also comes first in IDS_t1,
     * IDS_n2 and IDS_G4.
     */
    public static final int[] IDS_b = new int[]{16842931};
    /**
     * 16843071 is at position 0 here and in IDS_j0, but at 3 in IDS_T5 and 11 in IDS_o1. A
     * position belongs to an array, not to an id.
     */
    public static final int[] IDS_c = new int[]{16843071};
    /**
     * Zero length: a lookup with it reads no values, and indexing it directly, even at 0, throws
     * ArrayIndexOutOfBoundsException. IDS_n is built by its own new int[0], so the two are
     * distinct objects and compare unequal with ==.
     */
    public static final int[] IDS_d = new int[0];
    /**
     * Five of these six ids also occur in IDS_a, at other positions: 2130903626 is at 3 here and
     * 13 there, so positions cannot be shared between the two arrays.
     */
    public static final int[] IDS_e = new int[]{2130903108, 2130903115, 2130903318, 2130903626, 2130904130, 2130904275};
    public static final int[] IDS_f = new int[]{2130903538, 2130903674};
    /**
     * Eight elements. Ascending order puts the one smaller id at 0, so the larger ids run from
     * position 1 to 7.
     */
    public static final int[] IDS_g = new int[]{16842994, 2130903169, 2130903170, 2130903814, 2130903815, 2130903947,
            2130904074, 2130904080};
    /**
     * Same six ids in the same order as IDS_w5, so a position names the same id in both. They are
     * still two separate array objects.
     */
    public static final int[] IDS_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161 is at position 1 here, but at 0 in IDS_j and in the single-element IDS_x5.
     */
    public static final int[] IDS_i = new int[]{16842960, 16843161};
    public static final int[] IDS_j = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * Eight ids: three smaller ones at positions 0 to 2, then five larger ones at 3 to 7.
     */
    public static final int[] IDS_k = new int[]{16842964, 16843919, 16844096, 2130903516, 2130903539, 2130903804,
            2130903805, 2130904116};
    /**
     * 2130904111 is absent, so positions stop following the ids after position 1: 2130904112 minus
     * 2130904109 is 3, yet 2130904112 sits at position 2.
     */
    public static final int[] IDS_l = new int[]{2130904109, 2130904110, 2130904112, 2130904113};
    /**
     * Three consecutive ids, so here a position equals the id minus 2130903800, and 2130903802 is
     * at 2.
     */
    public static final int[] IDS_m = new int[]{2130903800, 2130903801, 2130903802};
    /**
     * A second zero-length array with the same rules as IDS_d: no position is in range.
     */
    public static final int[] IDS_n = new int[0];
    public static final int[] IDS_o = new int[]{16843033, 2130904100, 2130904259, 2130904260};
    /**
     * 16843074 at 0, then three consecutive larger ids at 1 to 3. 16843074 is also at position 2
     * of IDS_z5.
     */
    public static final int[] IDS_p = new int[]{16843074, 2130904255, 2130904256, 2130904257};
    /**
     * All seven ids are of the smaller size. 16843117 to 16843120 are consecutive and fill
     * positions 1 to 4.
     */
    public static final int[] IDS_q = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * 22 elements, positions 0 to 21. It shares 2130903605, 2130903614, 2130904174 and 2130904229
     * with IDS_D5, but at 16, 17, 20 and 21 here against 12 to 15 there, because two other ids sit
     * between them here.
     */
    public static final int[] IDS_r = new int[]{16842804, 2130903102, 2130903103, 2130903104, 2130903105, 2130903106,
            2130903497, 2130903498, 2130903499, 2130903500, 2130903502, 2130903503, 2130903504, 2130903505, 2130903520,
            2130903569, 2130903605, 2130903614, 2130903715, 2130903807, 2130904174, 2130904229};
    /**
     * 127 elements, the longest array here. Runs of consecutive ids are common, but gaps pull
     * positions away from id offsets: 2130903042 to 2130903054 fill positions 2 to 14, and since
     * 2130903055 is absent, 2130903056 takes 15.
     */
    public static final int[] IDS_s = new int[]{16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045,
            2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054,
            2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064,
            2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073,
            2130903074, 2130903078, 2130903079, 2130903080, 2130903081, 2130903082, 2130903100, 2130903144, 2130903162,
            2130903163, 2130903164, 2130903165, 2130903166, 2130903172, 2130903173, 2130903266, 2130903276, 2130903331,
            2130903332, 2130903333, 2130903335, 2130903336, 2130903337, 2130903338, 2130903355, 2130903357, 2130903368,
            2130903398, 2130903480, 2130903481, 2130903482, 2130903487, 2130903492, 2130903509, 2130903510, 2130903513,
            2130903514, 2130903515, 2130903639, 2130903657, 2130903810, 2130903811, 2130903812, 2130903813, 2130903816,
            2130903817, 2130903818, 2130903819, 2130903820, 2130903821, 2130903822, 2130903823, 2130903824, 2130903980,
            2130903981, 2130903982, 2130904002, 2130904004, 2130904018, 2130904021, 2130904022, 2130904023, 2130904048,
            2130904049, 2130904050, 2130904051, 2130904092, 2130904093, 2130904137, 2130904197, 2130904199, 2130904200,
            2130904201, 2130904203, 2130904204, 2130904205, 2130904206, 2130904217, 2130904218, 2130904277, 2130904278,
            2130904280, 2130904281, 2130904326, 2130904341, 2130904342, 2130904343, 2130904344, 2130904345, 2130904346,
            2130904347, 2130904348, 2130904349, 2130904350};
    /**
     * 12 elements. 2130903121 is absent, so the ids from 2130903119 to 2130903124 cover only
     * positions 1 to 5.
     */
    public static final int[] IDS_t = new int[]{2130903109, 2130903119, 2130903120, 2130903122, 2130903123, 2130903124,
            2130903641, 2130903642, 2130903880, 2130903957, 2130904324, 2130904325};
    /**
     * Nine elements. 2130904289 is at position 6 here and at 18 in IDS_h5.
     */
    public static final int[] IDS_G = new int[]{16843065, 2130903631, 2130903664, 2130903891, 2130904067, 2130904069,
            2130904289, 2130904292, 2130904297};
    /**
     * 12 elements; 2130903556 to 2130903560 are consecutive at positions 2 to 6.
     */
    public static final int[] IDS_H = new int[]{2130903117, 2130903516, 2130903556, 2130903557, 2130903558, 2130903559,
            2130903560, 2130903634, 2130903950, 2130903970, 2130903972, 2130903973};
    /**
     * Two elements; 16843072 at 1 is also at position 1 of IDS_j0.
     */
    public static final int[] IDS_I = new int[]{16843072, 2130903683};
    /**
     * 22 elements, positions 0 to 21. Positions 13 to 19 hold the seven ids of IDS_f2 in the same
     * order, so position p there names the same id as p + 13 here; 2130903970 is at 3 there and 16
     * here.
     */
    public static final int[] IDS_L = new int[]{16843039, 16843040, 16843840, 2130903117, 2130903131, 2130903132,
            2130903133, 2130903134, 2130903135, 2130903137, 2130903138, 2130903139, 2130903620, 2130903832, 2130903833,
            2130903834, 2130903970, 2130903972, 2130903973, 2130903976, 2130904055, 2130904063};
    /**
     * One element; only position 0 is in range.
     */
    public static final int[] IDS_h0 = new int[]{2130903084};
    public static final int[] IDS_i0 = new int[]{2130904017, 2130904066};
    /**
     * 13 elements. 2130903389, 2130903390, 2130903392, 2130903393 and 2130903395 fill positions 8
     * to 12. IDS_g5 also holds 2130903391 and 2130903394 between them, so 2130903392 is at 10 here
     * but 3 there.
     */
    public static final int[] IDS_j0 = new int[]{16843071, 16843072, 2130903242, 2130903243, 2130903244, 2130903246,
            2130903247, 2130903248, 2130903389, 2130903390, 2130903392, 2130903393, 2130903395};
    /**
     * Four elements; the three larger ids are consecutive at 1 to 3.
     */
    public static final int[] IDS_k0 = new int[]{16843016, 2130903263, 2130903264, 2130903265};
    /**
     * 42 elements: seven smaller ids at positions 0 to 6, then 35 larger ones at 7 to 41.
     */
    public static final int[] IDS_l0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130903269, 2130903270, 2130903274, 2130903275, 2130903277, 2130903278, 2130903279, 2130903281, 2130903282,
            2130903283, 2130903284, 2130903285, 2130903286, 2130903287, 2130903292, 2130903293, 2130903294, 2130903296,
            2130903311, 2130903312, 2130903313, 2130903314, 2130903315, 2130903316, 2130903317, 2130903530, 2130903632,
            2130903645, 2130903649, 2130904034, 2130904055, 2130904063, 2130904071, 2130904219, 2130904234};
    /**
     * Seven elements ending with 2130904052, 2130904081 and 2130904082 at 4 to 6. IDS_X2 has
     * 2130904052 and 2130904082 at positions 1 and 2 instead.
     */
    public static final int[] IDS_b1 = new int[]{2130903268, 2130903288, 2130903289, 2130903290, 2130904052, 2130904081,
            2130904082};
    public static final int[] IDS_c1 = new int[]{2130903665, 2130903668, 2130903672};
    public static final int[] IDS_d1 = new int[]{2130903307, 2130903310};
    /**
     * 2130903863 at position 1 is the only element of IDS_M4, where it is at 0.
     */
    public static final int[] IDS_g1 = new int[]{2130903308, 2130903863, 2130904053};
    /**
     * 24 elements; 2130903541 to 2130903548 are consecutive at positions 4 to 11.
     */
    public static final int[] IDS_k1 = new int[]{2130903322, 2130903323, 2130903324, 2130903396, 2130903541, 2130903542,
            2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903555, 2130903616, 2130903883,
            2130904043, 2130904045, 2130904117, 2130904261, 2130904263, 2130904264, 2130904271, 2130904274, 2130904276};
    public static final int[] IDS_l1 = new int[]{2130903728, 2130903729};
    /**
     * Three smaller ids at 0 to 2 and two larger ones at 3 and 4. 16843173 at 0 also comes first
     * in IDS_d2 and is at position 2 of IDS_k4.
     */
    public static final int[] IDS_m1 = new int[]{16843173, 16843551, 16844359, 2130903085, 2130903711};
    public static final int[] IDS_n1 = new int[]{16843015, 2130903167, 2130903174, 2130903175};
    /**
     * 124 elements, with 27 smaller ids ahead of the larger ones, so 2130903089 is at position 27.
     * IDS_r1 adds 16843189 and 16843190 among its smaller ids, which moves the same 2130903089 to
     * position 29 there.
     */
    public static final int[] IDS_o1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130903089, 2130903091, 2130903126, 2130903127, 2130903128, 2130903262, 2130903378, 2130903379, 2130903496,
            2130903585, 2130903586, 2130903587, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593,
            2130903594, 2130903595, 2130903596, 2130903597, 2130903599, 2130903600, 2130903601, 2130903602, 2130903603,
            2130903622, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740,
            2130903741, 2130903742, 2130903743, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749,
            2130903750, 2130903751, 2130903752, 2130903753, 2130903754, 2130903755, 2130903756, 2130903757, 2130903758,
            2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903767,
            2130903768, 2130903769, 2130903770, 2130903771, 2130903772, 2130903773, 2130903774, 2130903775, 2130903776,
            2130903777, 2130903778, 2130903783, 2130903784, 2130903785, 2130903786, 2130903787, 2130903788, 2130903789,
            2130903790, 2130903791, 2130903795, 2130903803, 2130903941, 2130903942, 2130903988, 2130903995, 2130904000,
            2130904012, 2130904013, 2130904014, 2130904300, 2130904302, 2130904304, 2130904331};
    /**
     * 25 smaller ids come first, so 2130903126 is at position 25 here against 29 in IDS_o1. The
     * array ends at 2130903803 and holds none of the ids from 2130903941 up.
     */
    public static final int[] IDS_p1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972,
            16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071,
            16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903126, 2130903127,
            2130903128, 2130903262, 2130903300, 2130903301, 2130903302, 2130903303, 2130903304, 2130903375, 2130903378,
            2130903379, 2130903585, 2130903586, 2130903587, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592,
            2130903593, 2130903594, 2130903595, 2130903596, 2130903597, 2130903599, 2130903600, 2130903601, 2130903602,
            2130903603, 2130903622, 2130903722, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738,
            2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903745, 2130903746, 2130903747,
            2130903748, 2130903749, 2130903750, 2130903751, 2130903752, 2130903753, 2130903754, 2130903755, 2130903756,
            2130903757, 2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765,
            2130903766, 2130903767, 2130903768, 2130903769, 2130903770, 2130903771, 2130903772, 2130903773, 2130903774,
            2130903775, 2130903776, 2130903777, 2130903778, 2130903783, 2130903784, 2130903785, 2130903786, 2130903787,
            2130903788, 2130903789, 2130903790, 2130903791, 2130903795, 2130903796, 2130903803};
    public static final int[] IDS_q1 = new int[]{2130903381, 2130903999};
    /**
     * 122 elements. Besides its two extra smaller ids, it lacks 2130903751 and 2130903774, both
     * present in IDS_o1, so the offset between the two arrays changes along the run from
     * 2130903733 to 2130903778, and positions cannot be carried across.
     */
    public static final int[] IDS_r1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552,
            16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
            16843770, 16843840, 2130903089, 2130903091, 2130903126, 2130903127, 2130903128, 2130903262, 2130903374,
            2130903378, 2130903379, 2130903479, 2130903496, 2130903585, 2130903586, 2130903587, 2130903588, 2130903589,
            2130903590, 2130903591, 2130903592, 2130903593, 2130903594, 2130903595, 2130903596, 2130903597, 2130903599,
            2130903600, 2130903601, 2130903602, 2130903603, 2130903622, 2130903733, 2130903734, 2130903735, 2130903736,
            2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903745,
            2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903752, 2130903753, 2130903754, 2130903755,
            2130903756, 2130903757, 2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764,
            2130903765, 2130903766, 2130903767, 2130903768, 2130903769, 2130903770, 2130903771, 2130903772, 2130903773,
            2130903775, 2130903776, 2130903777, 2130903778, 2130903783, 2130903784, 2130903785, 2130903786, 2130903787,
            2130903788, 2130903789, 2130903790, 2130903791, 2130903795, 2130903803, 2130903941, 2130903942, 2130903988,
            2130903995, 2130904000, 2130904014, 2130904302, 2130904304};
    public static final int[] IDS_s1 = new int[]{2130903710, 2130904115};
    /**
     * Seven elements; 16842931 at 0 is the only element of IDS_b.
     */
    public static final int[] IDS_t1 = new int[]{16842931, 2130903725, 2130903726, 2130903727, 2130903779, 2130903793,
            2130903794};
    /**
     * 11 elements. 2130903466 is absent between 2130903465 and 2130903467, so 2130903467 is at
     * position 7 rather than 8.
     */
    public static final int[] IDS_u1 = new int[]{2130903098, 2130903460, 2130903461, 2130903462, 2130903463, 2130903464,
            2130903465, 2130903467, 2130903468, 2130903469, 2130903889};
    public static final int[] IDS_v1 = new int[]{2130903096, 2130903097, 2130903125, 2130903330, 2130903501, 2130903619,
            2130904091, 2130904240};
    /**
     * Only 2130903516, at position 0. The same id is at 1 in IDS_x1 and at 12 in IDS_a.
     */
    public static final int[] IDS_w1 = new int[]{2130903516};
    public static final int[] IDS_x1 = new int[]{2130903321, 2130903516, 2130903549, 2130903632, 2130904071, 2130904075};
    /**
     * Two consecutive ids. IDS_R1 holds only the first, so position 0 names 2130903129 in both,
     * and position 1 exists only here.
     */
    public static final int[] IDS_y1 = new int[]{2130903129, 2130903130};
    /**
     * 17 elements, positions 0 to 16; 2130904055 and 2130904063 sit at 13 and 14.
     */
    public static final int[] IDS_B1 = new int[]{16842766, 2130903117, 2130903118, 2130903143, 2130903516, 2130903530,
            2130903561, 2130903562, 2130903632, 2130903643, 2130903882, 2130904009, 2130904034, 2130904055, 2130904063,
            2130904071, 2130904319};
    public static final int[] IDS_R1 = new int[]{2130903129};
    public static final int[] IDS_T1 = new int[]{2130903700, 2130903808};
    /**
     * Seven consecutive ids, so a position here equals the id minus 2130903606, and 2130903610 is
     * at 4.
     */
    public static final int[] IDS_U1 = new int[]{2130903606, 2130903607, 2130903608, 2130903609, 2130903610, 2130903611,
            2130903612};
    /**
     * Ten elements: five smaller ids at 0 to 4, then 2130903604 at 5 and the consecutive
     * 2130903613 to 2130903615 at 6 to 8.
     */
    public static final int[] IDS_V1 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903604,
            2130903613, 2130903614, 2130903615, 2130904309};
    public static final int[] IDS_W1 = new int[]{16843017, 16843264, 2130903617};
    /**
     * Three elements. IDS_b2 drops the middle one, so 16842961 is at position 2 here and 1 there.
     */
    public static final int[] IDS_a2 = new int[]{16842755, 16842960, 16842961};
    public static final int[] IDS_b2 = new int[]{16842755, 16842961};
    /**
     * 12 elements, all of the smaller size; 16844048 to 16844051 close it at positions 8 to 11.
     */
    public static final int[] IDS_c2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] IDS_d2 = new int[]{16843173, 16844052};
    /**
     * 14 elements; 2130903658 to 2130903661 are consecutive at positions 5 to 8.
     */
    public static final int[] IDS_e2 = new int[]{2130903087, 2130903140, 2130903161, 2130903397, 2130903457, 2130903658,
            2130903659, 2130903660, 2130903661, 2130903968, 2130904036, 2130904037, 2130904040, 2130904334};
    /**
     * Its seven ids appear in IDS_L at positions 13 to 19 in the same order, so a position here
     * plus 13 gives the matching position there.
     */
    public static final int[] IDS_f2 = new int[]{2130903832, 2130903833, 2130903834, 2130903970, 2130903972, 2130903973,
            2130903976};
    /**
     * 19 elements; 16843551 to 16843560 are consecutive at positions 0 to 9. IDS_h2 lacks 16843552
     * and 16843553, so 16843554 is at 3 here and 1 there.
     */
    public static final int[] IDS_g2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840, 2130903459, 2130903618, 2130903941, 2130903943,
            2130904300, 2130904302, 2130904304};
    /**
     * 21 elements. The first 16 match IDS_j2 position for position; from 16 on they differ, with
     * 2130904336 here against 2130904335 there.
     */
    public static final int[] IDS_h2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130903459, 2130903618, 2130903941, 2130903943, 2130904302, 2130904304,
            2130904336, 2130904337, 2130904338, 2130904339, 2130904340};
    /**
     * 12 elements; 2130903990 to 2130903993 are consecutive at positions 6 to 9.
     */
    public static final int[] IDS_i2 = new int[]{2130903459, 2130903496, 2130903618, 2130903708, 2130903943, 2130903988,
            2130903990, 2130903991, 2130903992, 2130903993, 2130904083, 2130904302};
    /**
     * Ends with 2130904335 to 2130904339 at 16 to 20, where IDS_h2 has 2130904336 to 2130904340,
     * so 2130904336 is at 17 here and 16 there.
     */
    public static final int[] IDS_j2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130903459, 2130903618, 2130903941, 2130903943, 2130904302, 2130904304,
            2130904335, 2130904336, 2130904337, 2130904338, 2130904339};
    /**
     * 13 elements; the last six form two runs of three consecutive ids, at 7 to 9 and 10 to 12.
     */
    public static final int[] IDS_k2 = new int[]{2130903618, 2130903943, 2130903944, 2130903945, 2130903959, 2130903961,
            2130903962, 2130904306, 2130904307, 2130904308, 2130904328, 2130904329, 2130904330};
    /**
     * Nine smaller ids fill 0 to 8, so 2130903126 is at 9 and 2130903733 at 16. 2130903767 is
     * absent from the run that follows, so 2130903768 comes right after 2130903766, at position
     * 50.
     */
    public static final int[] IDS_l2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843701, 16843702, 2130903126, 2130903127, 2130903128, 2130903262, 2130903378, 2130903379, 2130903622,
            2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741,
            2130903742, 2130903743, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750,
            2130903751, 2130903752, 2130903753, 2130903754, 2130903755, 2130903756, 2130903757, 2130903758, 2130903759,
            2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903768, 2130903769,
            2130903770, 2130903771, 2130903772, 2130903773, 2130903774, 2130903775, 2130903776, 2130903777, 2130903778,
            2130903783, 2130903784, 2130903785, 2130903786, 2130903787, 2130903788, 2130903789, 2130903790, 2130903791,
            2130903795, 2130903803, 2130903881, 2130903885, 2130903890, 2130903894};
    /**
     * Nine elements: five smaller ids at 0 to 4, then four larger ones at 5 to 8.
     */
    public static final int[] IDS_m2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130903485,
            2130903490, 2130903886, 2130904070};
    /**
     * Four elements, all of the smaller size; 16842931 at 0 is also the only element of IDS_b.
     */
    public static final int[] IDS_n2 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] IDS_o2 = new int[]{2130903662, 2130903666};
    public static final int[] IDS_p2 = new int[]{16843436, 16843437};
    /**
     * Four consecutive ids, so a position equals the id minus 2130903110.
     */
    public static final int[] IDS_q2 = new int[]{2130903110, 2130903111, 2130903112, 2130903113};
    /**
     * Six consecutive ids, from 2130903835 at 0 to 2130903840 at 5.
     */
    public static final int[] IDS_v2 = new int[]{2130903835, 2130903836, 2130903837, 2130903838, 2130903839, 2130903840};
    /**
     * Two smaller ids at 0 and 1, then four consecutive larger ones at 2 to 5.
     */
    public static final int[] IDS_w2 = new int[]{16843296, 16843916, 2130904076, 2130904077, 2130904078, 2130904079};
    /**
     * 21 elements. 16843191 to 16843194 sit at 1 to 4 here and at 0 to 3 in IDS_k3, one position
     * apart.
     */
    public static final int[] IDS_D2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903117,
            2130903118, 2130903405, 2130903516, 2130903644, 2130903646, 2130903647, 2130903648, 2130903650, 2130903651,
            2130904034, 2130904055, 2130904063, 2130904118, 2130904119};
    public static final int[] IDS_X2 = new int[]{2130903267, 2130904052, 2130904082};
    /**
     * Ten elements; 2130903470 to 2130903473 at 1 to 4 and 2130904351 to 2130904353 at 7 to 9 are
     * consecutive runs.
     */
    public static final int[] IDS_b3 = new int[]{16843277, 2130903470, 2130903471, 2130903472, 2130903473, 2130903956,
            2130904020, 2130904351, 2130904352, 2130904353};
    public static final int[] IDS_k3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130903681, 2130903693,
            2130903694, 2130903701, 2130903702, 2130903706};
    /**
     * 13 elements; only 16843237, at 0, is of the smaller size.
     */
    public static final int[] IDS_v3 = new int[]{16843237, 2130903245, 2130903269, 2130903271, 2130903272, 2130903273,
            2130903274, 2130904034, 2130904055, 2130904063, 2130904111, 2130904118, 2130904119};
    /**
     * 2130904321 is at 2 here, at 1 in IDS_F3 and at 0 in IDS_A5, because each of those arrays
     * drops an id ahead of it.
     */
    public static final int[] IDS_w3 = new int[]{2130903174, 2130903260, 2130904321};
    public static final int[] IDS_A3 = new int[]{2130903486, 2130903488, 2130903489, 2130903491, 2130903716};
    public static final int[] IDS_F3 = new int[]{2130903174, 2130904321};
    /**
     * These two ids also sit side by side in IDS_L at 20 and 21, in IDS_B1 at 13 and 14 and in
     * IDS_T5 at 57 and 58, so their positions differ from array to array.
     */
    public static final int[] IDS_I3 = new int[]{2130904055, 2130904063};
    /**
     * Six elements: three consecutive ids at 0 to 2 and three more consecutive ones at 3 to 5.
     */
    public static final int[] IDS_L3 = new int[]{2130904243, 2130904244, 2130904245, 2130904293, 2130904294, 2130904295};
    /**
     * Differs from IDS_Q3 only at position 0, so positions 1 and 2 name the same ids in both.
     */
    public static final int[] IDS_M3 = new int[]{16843958, 16844159, 2130903807};
    public static final int[] IDS_Q3 = new int[]{16842804, 16844159, 2130903807};
    public static final int[] IDS_U3 = new int[]{2130903309, 2130903709};
    public static final int[] IDS_V3 = new int[]{2130903827, 2130903829, 2130903950, 2130904127, 2130904262};
    /**
     * Six elements. Five of them also appear in IDS_c4, but 16843232 does not, and 16843156 is at
     * 2 here against 4 there.
     */
    public static final int[] IDS_b4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * 23 elements: 13 smaller ids at 0 to 12, then ten larger ones at 13 to 22.
     */
    public static final int[] IDS_c4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
            16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903086,
            2130903382, 2130903650, 2130903651, 2130903958, 2130904068, 2130904283};
    /**
     * Nine elements; 16843052 to 16843057 are consecutive at 1 to 6.
     */
    public static final int[] IDS_d4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130904008, 2130904120};
    /**
     * Six consecutive ids, so a position equals the id minus 2130903895.
     */
    public static final int[] IDS_e4 = new int[]{2130903895, 2130903896, 2130903897, 2130903898, 2130903899, 2130903900};
    /**
     * Ten elements, all of the larger size; 2130904012 to 2130904014 are consecutive at 6 to 8.
     */
    public static final int[] IDS_f4 = new int[]{2130903089, 2130903091, 2130903496, 2130903940, 2130903942, 2130903988,
            2130904012, 2130904013, 2130904014, 2130904302};
    public static final int[] IDS_g4 = new int[]{2130903960, 2130903963};
    public static final int[] IDS_h4 = new int[]{2130903094, 2130903458, 2130903722, 2130903901, 2130903941, 2130904072};
    public static final int[] IDS_i4 = new int[]{2130903474, 2130903723};
    public static final int[] IDS_j4 = new int[]{2130904171, 2130904172, 2130904173};
    /**
     * Five elements. Only 2130904055 of the pair in IDS_I3 is present, at position 4.
     */
    public static final int[] IDS_k4 = new int[]{16843093, 16843097, 16843173, 2130903831, 2130904055};
    /**
     * 14 elements; 2130903516 at 1 is the id that IDS_w1 holds alone.
     */
    public static final int[] IDS_q4 = new int[]{2130903117, 2130903516, 2130903679, 2130903680, 2130903685, 2130903686,
            2130903690, 2130903691, 2130903692, 2130903704, 2130903705, 2130903706, 2130903714, 2130903887};
    public static final int[] IDS_F4 = new int[]{2130903625, 2130903688, 2130903888, 2130903970, 2130903976};
    /**
     * 35 elements, positions 0 to 34; 2130903693 to 2130903699 are consecutive at 17 to 23.
     */
    public static final int[] IDS_G4 = new int[]{16842931, 16842964, 16842973, 16843039, 2130903146, 2130903488,
            2130903489, 2130903507, 2130903516, 2130903625, 2130903680, 2130903682, 2130903684, 2130903685, 2130903686,
            2130903687, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699,
            2130903703, 2130903706, 2130903707, 2130903887, 2130904055, 2130904063, 2130904121, 2130904122, 2130904123,
            2130904124, 2130904284};
    public static final int[] IDS_H4 = new int[]{2130903306, 2130904170};
    /**
     * 19 elements; 2130904095 to 2130904099 are consecutive at 11 to 15.
     */
    public static final int[] IDS_I4 = new int[]{2130903099, 2130903493, 2130903494, 2130903495, 2130903806, 2130903877,
            2130903884, 2130903946, 2130903954, 2130903965, 2130904035, 2130904095, 2130904096, 2130904097, 2130904098,
            2130904099, 2130904285, 2130904286, 2130904287};
    public static final int[] IDS_J4 = new int[]{16843126, 16843465, 2130903967};
    public static final int[] IDS_K4 = new int[]{2130904108};
    public static final int[] IDS_L4 = new int[]{16842972, 16843551, 2130903767, 2130903941, 2130904331};
    public static final int[] IDS_M4 = new int[]{2130903863};
    public static final int[] IDS_O4 = new int[]{2130903892, 2130904323};
    public static final int[] IDS_P4 = new int[]{2130903969, 2130903975};
    /**
     * 12 elements. 16842948 at 0 is the only element of IDS_s7, and 2130903563 to 2130903567 fill
     * 3 to 7.
     */
    public static final int[] IDS_Q4 = new int[]{16842948, 16842987, 16842993, 2130903563, 2130903564, 2130903565,
            2130903566, 2130903567, 2130903724, 2130904033, 2130904090, 2130904101};
    public static final int[] IDS_R4 = new int[]{2130903675};
    public static final int[] IDS_S4 = new int[]{2130903136};
    /**
     * 17 elements: four smaller ids at 0 to 3, then 13 larger ones at 4 to 16.
     */
    public static final int[] IDS_U4 = new int[]{16842970, 16843039, 16843296, 16843364, 2130903311, 2130903373,
            2130903475, 2130903621, 2130903652, 2130903721, 2130904015, 2130904016, 2130904046, 2130904047, 2130904125,
            2130904134, 2130904332};
    /**
     * 2130903405 and 2130903406 are absent, so 2130903404 at position 4 is followed by 2130903407
     * at 5.
     */
    public static final int[] IDS_V4 = new int[]{2130903400, 2130903401, 2130903402, 2130903403, 2130903404, 2130903407,
            2130903408, 2130903409, 2130903410, 2130903411};
    /**
     * 11 elements; 2130903389 to 2130903395 are consecutive at 0 to 6.
     */
    public static final int[] IDS_g5 = new int[]{2130903389, 2130903390, 2130903391, 2130903392, 2130903393, 2130903394,
            2130903395, 2130904055, 2130904063, 2130904118, 2130904119};
    /**
     * 22 elements; its five smaller ids fill 0 to 4, and 2130904289 is at 18.
     */
    public static final int[] IDS_h5 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130903623,
            2130903624, 2130903712, 2130903713, 2130904241, 2130904242, 2130904246, 2130904247, 2130904248, 2130904252,
            2130904253, 2130904254, 2130904258, 2130904289, 2130904290, 2130904291, 2130904296};
    public static final int[] IDS_i5 = new int[]{2130904086, 2130904087, 2130904088};
    public static final int[] IDS_j5 = new int[]{16843039, 2130903076, 2130903092, 2130903114, 2130903117, 2130903118,
            2130903516, 2130903878, 2130904055, 2130904063};
    /**
     * Five elements; 2130904003 at 4 is also in IDS_a, at position 22.
     */
    public static final int[] IDS_u5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130904003};
    /**
     * Two elements; 2130903380 at 1 also comes first in IDS_p7.
     */
    public static final int[] IDS_v5 = new int[]{16842960, 2130903380};
    public static final int[] IDS_w5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] IDS_x5 = new int[]{16843161};
    public static final int[] IDS_y5 = new int[]{2130903476};
    /**
     * 14 elements: three smaller ids at 0 to 2, then eleven larger ones at 3 to 13.
     */
    public static final int[] IDS_z5 = new int[]{16843044, 16843045, 16843074, 2130904073, 2130904094, 2130904135,
            2130904136, 2130904138, 2130904249, 2130904250, 2130904251, 2130904288, 2130904298, 2130904299};
    public static final int[] IDS_A5 = new int[]{2130904321};
    /**
     * Three elements; 16842994 at 1 is also at position 1 of IDS_t7 and at 0 of IDS_g.
     */
    public static final int[] IDS_B5 = new int[]{16842754, 16842994, 16843087};
    /**
     * 26 elements. Positions 0 to 21 equal the id minus 2130904139, but 2130904161 and 2130904163
     * are absent, so 2130904162 is at 22 and 2130904164 at 23.
     */
    public static final int[] IDS_C5 = new int[]{2130904139, 2130904140, 2130904141, 2130904142, 2130904143, 2130904144,
            2130904145, 2130904146, 2130904147, 2130904148, 2130904149, 2130904150, 2130904151, 2130904152, 2130904153,
            2130904154, 2130904155, 2130904156, 2130904157, 2130904158, 2130904159, 2130904160, 2130904162, 2130904164,
            2130904165, 2130904166};
    /**
     * 16 elements: twelve smaller ids at 0 to 11, then at 12 to 15 the four larger ones it shares
     * with IDS_r.
     */
    public static final int[] IDS_D5 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130903605, 2130903614, 2130904174, 2130904229};
    public static final int[] IDS_R5 = new int[]{2130904224};
    /**
     * 67 elements, positions 0 to 66, so the largest position constant above is its last index.
     * 2130904055 and 2130904063 sit at 57 and 58.
     */
    public static final int[] IDS_T5 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
            2130903150, 2130903151, 2130903152, 2130903153, 2130903154, 2130903155, 2130903156, 2130903157, 2130903158,
            2130903159, 2130903160, 2130903412, 2130903413, 2130903414, 2130903415, 2130903416, 2130903417, 2130903522,
            2130903523, 2130903524, 2130903525, 2130903526, 2130903527, 2130903531, 2130903532, 2130903533, 2130903534,
            2130903535, 2130903536, 2130903537, 2130903540, 2130903627, 2130903628, 2130903629, 2130903630, 2130903635,
            2130903636, 2130903637, 2130903638, 2130903983, 2130903984, 2130903985, 2130903986, 2130903987, 2130903996,
            2130903997, 2130903998, 2130904005, 2130904006, 2130904007, 2130904055, 2130904063, 2130904103, 2130904104,
            2130904105, 2130904106, 2130904107, 2130904131, 2130904132, 2130904133};
    /**
     * Three elements; 16842804 at 0 also comes first in IDS_q, IDS_r, IDS_l0, IDS_m7 and IDS_Q3.
     */
    public static final int[] IDS_h7 = new int[]{16842804, 2130903528, 2130903529};
    /**
     * 30 elements; 2130903383 to 2130903388 are consecutive at 5 to 10 here and at 3 to 8 in
     * IDS_a.
     */
    public static final int[] IDS_l7 = new int[]{16842927, 16843072, 2130903168, 2130903319, 2130903320, 2130903383,
            2130903384, 2130903385, 2130903386, 2130903387, 2130903388, 2130903826, 2130903828, 2130903879, 2130903887,
            2130903948, 2130903949, 2130904003, 2130904126, 2130904128, 2130904129, 2130904261, 2130904265, 2130904266,
            2130904267, 2130904268, 2130904269, 2130904270, 2130904272, 2130904273};
    /**
     * Eight elements: seven smaller ids, then 2130903117 at 7.
     */
    public static final int[] IDS_m7 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
            2130903117};
    /**
     * 12 elements. Its first eleven are IDS_g2's ids from 16843552 to 16843840, each one position
     * lower than there, followed by 2130904300 at 11 (16 in IDS_g2).
     */
    public static final int[] IDS_n7 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130904300};
    /**
     * 11 elements; only 16842960, at 0, is of the smaller size.
     */
    public static final int[] IDS_o7 = new int[]{16842960, 2130903107, 2130903376, 2130903377, 2130903511, 2130903723,
            2130903938, 2130903988, 2130904102, 2130904301, 2130904303};
    /**
     * Five elements; 2130904029 to 2130904032 are consecutive at 1 to 4.
     */
    public static final int[] IDS_p7 = new int[]{2130903380, 2130904029, 2130904030, 2130904031, 2130904032};
    /**
     * Five elements: two smaller ids at 0 and 1, then three larger ones.
     */
    public static final int[] IDS_q7 = new int[]{16842752, 16842970, 2130903971, 2130903974, 2130904239};
    /**
     * Three elements. 2130903117 and 2130903118 at 1 and 2 also sit side by side in IDS_B1, IDS_D2
     * and IDS_j5.
     */
    public static final int[] IDS_r7 = new int[]{16842964, 2130903117, 2130903118};
    /**
     * A single element, 16842948, which is also at position 0 of IDS_o1, IDS_p1, IDS_r1, IDS_l2
     * and IDS_Q4.
     */
    public static final int[] IDS_s7 = new int[]{16842948};
    /**
     * Three elements; 16842994 and 16842995 at 1 and 2 are consecutive.
     */
    public static final int[] IDS_t7 = new int[]{16842960, 16842994, 16842995};
}
