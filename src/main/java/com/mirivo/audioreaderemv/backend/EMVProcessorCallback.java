/*
 * Callbacks exchanging raw byte arrays for cardholder selection, PAN checking and online
 * processing, plus a one-way confirm-or-reverse notification.
 */
package com.mirivo.audioreaderemv.backend;

public interface EMVProcessorCallback {
    public byte[] onCardHolderSelectionRequest(byte[] data);

    public byte[] onPanCheckingRequest(byte[] data);

    public byte[] onOnlineProcessingRequest(byte[] data);

    public void onConfirmOrReverseOnlineRequest(byte[] confirmation);
}
