package com.valnoto.idocr.eid;

/**
 * The NFC technology a card is reached through: NfcB for the resident ID card, IsoDep for the
 * eID card and travel documents.
 */
public enum CardType {
    NFC_B,
    NFC_ISO_DEP
}
