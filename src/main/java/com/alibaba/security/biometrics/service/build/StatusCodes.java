/*
 * Names the integers 1 through 14 as constants whose values equal their spelled-out names.
 */
package com.alibaba.security.biometrics.service.build;

public interface StatusCodes {


    int ONE = 1;

    int TWO = 2;

    int THREE = 3;

    int FOUR = 4;

    int FIVE = 5;

    int SIX = 6;

    int SEVEN = 7;

    int EIGHT = 8;

    int NINE = 9;

    int TEN = 10;

    int ELEVEN = 11;

    int TWELVE = 12;

    int THIRTEEN = 13;

    int FOURTEEN = 14;

}
