package com.obterex.sdk.account;

/** Where the game runs, which decides the user center's area. */
public enum FPAccountAreaEnum {
    GLOBAL,
    CN
}
