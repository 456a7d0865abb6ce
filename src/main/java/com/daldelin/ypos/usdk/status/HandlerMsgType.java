package com.daldelin.ypos.usdk.status;

/**
 * What a status message is about; StatusCode picks the success text by it.
 */
public enum HandlerMsgType {
    SocketStatus,
    CreditForLoad,
    Transfer,
    QueryPrimaryBalace,
    UnitollVerify,
    GZYKT_CreditForLoad,
    TradeQuery,
    UnitollLoad,
    DebitForPurchase,
    OnlineActive,
    OnlineSignin,
    OnlineConsume,
    OnlineReversal,
    OnlineSettlement,
    OnlineRevoke
}
