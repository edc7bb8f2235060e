/*
 * Shared constant values for the walker reader: service-code strings, user messages, the ISO 4217
 * numeric code 484 for Mexican peso, an empty string, a zero amount and a time pattern.
 */
package com.sf.upos.reader.walker;

public class Constants {

    public static final String SERVICE_CODE_6 = "6";
    public static final String SERVICE_CODE_2 = "2";
    public static final String INVALID_SERVICE_CODE = "Tarjeta EMV, debe ser insertada";
    public static final String CURRENCY_CODE_MEXICAN_PESO = "484";
    public static final String EMPTY_STRING = "";
    public static final String AMOUNT_ZERO = "0.0";
    public static final String DEFAULT_MESSAGE = "El lector no respondio, reintente";
    public static final String BAD_SWIPE_MESSAGE = "Error al leer la banda, reintente";
    public static final String NONE_MESSAGE = "No fue posible realizar la lectura, reintente";
    public static final String NO_RESPONSE_MESSAGE = "No fue posible realizar la lectura, reintente";
    public static final String BATTERY_LOW_MESSAGE = "Bateria Baja, recargar lector";
    /**
     * SimpleDateFormat pattern producing 12 digits: two each for year, month, day, hour, minute
     * and second.
     */
    public static final String DATE_FORMAT_FOR_TERMINAL_TIME = "yyMMddHHmmss";

}
