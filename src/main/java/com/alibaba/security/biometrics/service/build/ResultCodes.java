/*
 * Integer result codes for the build package; ReflectDetectEndState reports CODE_887 when a
 * reflect check finishes.
 */
package com.alibaba.security.biometrics.service.build;

/*******************************************************************************************************************
 *
 *                                  结果定义
 *
 ******************************************************************************************************************/


public interface ResultCodes {
    int CODE_NEG_1 = -1;

    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;
    int CODE_5 = 5;
    int CODE_6 = 6;
    int CODE_7 = 7;
    int CODE_8 = 8;
    int CODE_9 = 9;
    int CODE_99 = 99;
    int CODE_100 = 100;
    /**
     * Same value as CODE_100, so the two cannot be told apart by comparison.
     */
    int CODE_100_B = 100;
    int CODE_887 = 887;                   //反射光
    int CODE_998 = 998;
    int CODE_999 = 999;
}
