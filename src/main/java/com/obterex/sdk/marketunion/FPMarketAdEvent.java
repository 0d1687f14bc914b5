package com.obterex.sdk.marketunion;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Ad event tracking.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FPMarketAdEvent {
    /** Purchase */
    @Deprecated
    String PURCHASE = "PURCHASE";
    /** User Register */
    String EVENT_REGISTER = "onRegister";
    /** User login */
    String EVENT_LOGIN = "onLogin";
    /** Enter Game */
    String EVENT_ENTER_GAME = "entergame";
    /** Role Create */
    String EVENT_GAME_CREATE_ROLE = "onGameCreateRole";
    /** Role Level up */
    String EVENT_GAME_UPGRADE_ROLE = "onGameUpgradeRole";
    /** Effective payment */
    String EVENT_ORDER_PAYED = "orderPayed";
    /** App Activate */
    String EVENT_APP_ACTIVE = "appActive";
    /** Achieve some level */
    String EVENT_ACHIEVE_LEVEL = "onAchieveLevel";
    /** Tutorial complete */
    String EVENT_TUTORIAL_COMPLETE = "onTutorialComplete";
    /** Create a group */
    String EVENT_CREATE_GROUP = "onCreateGroup";
    /** Join a group */
    String EVENT_JOIN_GROUP = "onJoinGroup";
    /** Own at least X SSR */
    String EVENT_HAVE_AT_LEAST_X_SSR = "onHaveAtLeastXSSR";
    /** Pass key game card */
    String EVENT_PASSKEY_GAME_CARD = "onPassKeyGameCard";
    /** Vip level up */
    String EVENT_VIP_LEVEL_UP = "onVipLevelUp";
    /** City level up */
    String EVENT_CITY_LEVEL_UP = "onCityLevelUp";
    /** Troop power */
    String EVENT_TROOP_POWER = "onTroopPower";
}
