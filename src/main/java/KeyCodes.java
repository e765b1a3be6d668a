/**
 * Shared key code constants: negative values for the direction, fire and soft keys, character
 * codes for the digits, star and pound, and 0 for no key.
 */
public interface KeyCodes {
   int DIGIT_ZERO = 48;
   int KEY_EXTRA_1 = 129;
   int KEY_EXTRA_2 = 194;
   int KEY_EXTRA_3 = 195;
   int KEY_UP = -1;
   int KEY_LEFT = -3;
   int KEY_RIGHT = -4;
   int KEY_DOWN = -2;
   int KEY_FIRE = -5;
   int KEY_SOFT_LEFT = -6;
   int KEY_SOFT_RIGHT = -7;
   int DIGIT_ZERO_ALT = 48;
   int DIGIT_ONE = 49;
   int DIGIT_TWO = 50;
   int DIGIT_THREE = 51;
   int DIGIT_FOUR = 52;
   int DIGIT_FIVE = 53;
   int DIGIT_SIX = 54;
   int DIGIT_SEVEN = 55;
   int DIGIT_EIGHT = 56;
   int DIGIT_NINE = 57;
   int KEY_STAR = 42;
   int KEY_POUND = 35;
   int KEY_NONE = 0;
}
