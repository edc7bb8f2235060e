/*
 * Reversibly disguises card numbers and Track II digit strings with a fixed per-digit letter
 * substitution, a different table for each kind, plus random filler. Encryption writes the
 * substitute for digit k (counting from 0) followed by k+2 filler characters from RandomValues.
 * Decryption reads substitutes at positions 0, 3, 7, 12 and so on, which lines up only with that
 * padding. Track II output also carries a two-digit length suffix that tells decryption how many
 * digits to read. Card numbers are read until the text ends or 19 digits are taken.
 */
package com.sf.cipher;

import com.sf.string.utils.RandomValues;

public class OwnMethod {
  public String[] decryptSensitiveData(String cardNumber, String track) {
    // An entry stays null when its input is null or empty. The non-short-circuit & calls no method
    // on the argument, so a null input does not fail here.
    String[] arr = { null, null };
    if (cardNumber != null & !"".equals(cardNumber)) {
      arr[0] = decryptCardNumber(cardNumber);
    }
    if (track != null & !"".equals(track)) {
      // The track result is the decrypted card number, then '=', then the decrypted Track II
      // digits. Track II encryption accepts digits only, so the separator is added here.
      arr[1] = arr[0] + "=" + decryptTrackII(track);
    }
    return arr;
  }

  /*
   * cardnumber / PAN
   */
  /**
   * @param cardNumber
   * @return encrypted card number
   */
  public String encryptCardNumber(String cardNumber) {
    // For "12" the output is 'G', two filler characters, 'B' and three filler characters, seven
    // characters in all.
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < cardNumber.length(); i++) {
      sb.append(
          getCharTranslatedPANForEncrypt(cardNumber.charAt(i)));
      sb.append(RandomValues.getRandomString(i + 2));
    }
    return sb.toString();
  }

  /**
   * @param c
   * @return translated character
   */
  private char getCharTranslatedPANForEncrypt(char c) {
    int i = 65;
    if (c == '0')
      i = 'R';
    else if (c == '1')
      i = 'G';
    else if (c == '2')
      i = 'B';
    else if (c == '3')
      i = 'H';
    else if (c == '4')
      i = 'X';
    else if (c == '5')
      i = '8';
    else if (c == '6')
      i = 'L';
    else if (c == '7')
      i = 'Z';
    else if (c == '8')
      i = 'K';
    else if (c == '9')
      i = 'I';
    else
      throw new RuntimeException("[PAN] character "+c+" was not translated");
    return (char) i;
  }

  /**
   * @param cryptedCardNumber
   * @return String
   */
  public String decryptCardNumber(String cryptedCardNumber) {
    StringBuilder sb = new StringBuilder();
    int index = 0;
    int i=2;
    try {
      // i starts at 2, so each step skips i+1 positions (3, 4, 5 ...), and keeping i below 21
      // limits the result to 19 digits. For the seven-character "12" example, index goes 0, 3, 7
      // and the loop stops.
      for (; i < 21 && index < cryptedCardNumber.length(); i++) {
        try {
          sb.append(
              getCharTranslatedPANForDecrypt(cryptedCardNumber.charAt(index)));
          index += i+1;
        } catch (Exception e) {
          System.out.println(e.getMessage());
          System.out.println("Translated before error: "+sb.length()+" characters");
          // i-2 is the zero-based digit position that failed, and the outer catch wraps this
          // exception once more.
          throw new RuntimeException("i = "+(i-2)+", index = "+index);
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return sb.toString();
  }

  private char getCharTranslatedPANForDecrypt(char c) {
    int i = 65;
    if(c=='R')
      i='0';
    else if(c=='G')
      i='1';
    else if(c=='B')
      i='2';
    else if(c=='H')
      i='3';
    else if(c=='X')
      i='4';
    else if(c=='8')
      i='5';
    else if(c=='L')
      i='6';
    else if(c=='Z')
      i='7';
    else if(c=='K')
      i='8';
    else if(c=='I')
      i='9';
    else
      throw new RuntimeException("[PAN] character " + c + " was not translated");
    return (char) i;
  }

  /*
   * TRACK_II
   */
  /**
   * @param track2
   * @return String
   */
  public String encryptTrackII(String track2) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < track2.length(); i++) {
      sb.append(
          getCharTranslatedTrackIIForEncrypt(track2.charAt(i)));
      sb.append(RandomValues.getRandomString(i + 2));
    }
    // two-digit length suffix
    if (track2.length() < 10) {
      sb.append("0");
    }
    sb.append(track2.length());
    return sb.toString();
  }

  private char getCharTranslatedTrackIIForEncrypt(char c) {
    int i;
    if (c == '0')
      i='M';
    else if (c == '1')
      i='F';
    else if (c == '2')
      i='O';
    else if (c == '3')
      i='J';
    else if (c == '4')
      i='P';
    else if (c == '5')
      i='N';
    else if (c == '6')
      i='T';
    else if (c == '7')
      i='I';
    else if (c == '8')
      i='Y';
    else if (c == '9')
      i='Z';
    else
      throw new RuntimeException("[TrackII] character '"+c+"' was not translated");
    return (char) i;
  }

  /**
   * @param cryptedTrackII2
   * @return String
   */
  public String decryptTrackII(String cryptedTrackII2) {
    StringBuilder sb = new StringBuilder();
    try {
      String sLengthTrack=cryptedTrackII2.substring(cryptedTrackII2.length()-2);
      int lengthTrack2 = Integer.parseInt(sLengthTrack);
      // Adding 2 makes the loop, which starts at i = 2, read exactly the encoded digit count with
      // the same 3, 4, 5 ... stride. For a single '5', the text is 'N', two filler characters and
      // "01", so one character is read at index 0.
      lengthTrack2 += 2;
      int index = 0;
      int i=2;
      while (i < lengthTrack2) {
        try {
          sb.append(
              getCharTranslatedTrackIIForDecrypt(cryptedTrackII2.charAt(index)));
          index += i+1;
          i++;
        } catch (Exception e) {
          System.out.println(e.getMessage());
          throw new RuntimeException("i = "+(i-2)+", index = "+index);
        }
      }
    } catch (Exception e) {
      System.out.println(e.getMessage());
      throw new RuntimeException("TR Error");
    }
    return sb.toString();
  }

  private char getCharTranslatedTrackIIForDecrypt(char c) {
    int i;
    if(c=='M')
      i = '0';
    else if(c=='F')
      i = '1';
    else if(c=='O')
      i = '2';
    else if(c=='J')
      i = '3';
    else if(c=='P')
      i = '4';
    else if(c=='N')
      i = '5';
    else if(c=='T')
      i = '6';
    else if(c=='I')
      i = '7';
    else if(c=='Y')
      i = '8';
    else if(c=='Z')
      i = '9';
    else
      throw new RuntimeException("[TrackII] character '"+c+"' was not translated");
    return (char) i;
  }

}
