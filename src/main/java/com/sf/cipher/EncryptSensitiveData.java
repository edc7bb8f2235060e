package com.sf.cipher;

import com.sf.string.utils.RandomValues;

import java.io.IOException;

/**
 * class used to encrypt and decrypt PAN and TrackII using its own method
 * or to decrypt them by dukpt
 *
 */
public class EncryptSensitiveData {
  private final OwnMethod  own;
  private final DukptMethod dukpt;

  public EncryptSensitiveData() {
    own = new OwnMethod();
    dukpt = new DukptMethod();
  }

  public EncryptSensitiveData(String dukptProp) {
    this();
    try {
      dukpt.loadProperties(dukptProp);
    } catch (IOException e) {
      System.out.println(e.getMessage());
      throw new RuntimeException(
          "Servicio no disponible por el momento, consulte en el CAT");
    }
  }

  /*
   * PANs
   */
  /**
   * @param cardNumber
   *            real card number
   * @return String
   */
  public String encryptCardNumber(String cardNumber) {
    return own.encryptCardNumber(cardNumber);
  }

  /**
   * @param cryptedCardNumber
   *            encrypted PAN
   * @return String
   */
  public String decryptCardNumber(String cryptedCardNumber) {
    return own.decryptCardNumber(cryptedCardNumber);
  }
  @Deprecated
  public String getRandomString(int g) {
    return RandomValues.getRandomString(g);
  }

  // VALIDAR
  @Deprecated
  public String getRandomNumber(int g) {
    return RandomValues.getRandomNumber(g);
  }

  @Deprecated
  protected String getCustomizedString(int len, String seed) {
    return RandomValues.getCustomizedString(len, seed);
  }

  /*
   * PAN and TR
   */
  /**
   * @param track2
   * @return String
   */
  public String encryptTrackII(String track2) {
    return own.encryptTrackII(track2);
  }

  /**
   * @param crypted2
   * @return String
   */
  public String decryptTrackII(String crypted2) {
    return own.decryptTrackII(crypted2);
  }

  /**
   * @param cardNumber
   * @param track
   * @param ksn
   * @return String[]
   */
  public String[] decryptSensitiveData(String cardNumber, String track,String ksn) {
    if(ksn==null||"".equals(ksn)){
      return own.decryptSensitiveData(cardNumber, track);
    }
    return dukpt.decryptSensitiveData( track,ksn);
  }

}
