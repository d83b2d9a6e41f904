package app.terminal;

/**
 * Card reader that PaymentManager drives. The app selects WALKER.
 */
public enum ConnectionType {
    BB_P200,
    VX600,
    VX820,
    IPP320,
    IWL250,
    MOVE5000,
    NOMADWP2,
    WALKER,
    WALKER_BT,
    QPOS_BT
}
