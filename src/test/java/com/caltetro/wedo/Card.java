package com.caltetro.wedo;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import com.valnoto.idocr.sdk.listener.EidLinkReadCardCallBack;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * A resident ID card for the runner's tag step. Its card file has one "field value" line each:
 * name, sex, nation, birth, address, number, issuer, start, end (lines starting with # are
 * comments); a file without fields is a card without the ID application. The card keeps the fields
 * as its 256-byte text file 0101 (UTF-16LE, fixed widths, space-padded) and answers SELECT and
 * READ BINARY for it. It comes as an NfcB tag whose tag service is the card.
 */
final class Card {
    private static final String[] FIELDS = {"name", "sex", "nation", "birth", "address", "number", "issuer", "start", "end"};
    private static final int[] WIDTHS = {15, 1, 2, 8, 35, 18, 15, 8, 8};

    private final byte[] file;
    private boolean selected;

    private Card(Map<String, String> fields) {
        if (fields.isEmpty()) {
            file = null;
            return;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < FIELDS.length; i++) {
            String value = fields.getOrDefault(FIELDS[i], "");
            text.append(value.length() > WIDTHS[i] ? value.substring(0, WIDTHS[i]) : value);
            text.append(" ".repeat(Math.max(0, WIDTHS[i] - value.length())));
        }
        text.append(" ".repeat(128 - text.length()));
        file = text.toString().getBytes(StandardCharsets.UTF_16LE);
    }

    /** The tag of the card described by the card file. */
    static Tag tag(Path cardFile) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String line : Files.readAllLines(cardFile)) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2 && !parts[0].startsWith("#")) {
                fields.put(parts[0], parts[1]);
            }
        }
        Card card = new Card(fields);
        Bundle nfcB = new Bundle();
        nfcB.putByteArray("appdata", new byte[4]);
        nfcB.putByteArray("protinfo", new byte[3]);
        return tag(TagTechnology.NFC_B, nfcB, card::answer);
    }

    /** An IsoDep tag whose tag service is the chip (e.g. a travel document's). */
    static Tag isoDep(EidLinkReadCardCallBack chip) {
        return tag(TagTechnology.ISO_DEP, new Bundle(), chip::transmit);
    }

    private static Tag tag(int technology, Bundle extras, UnaryOperator<byte[]> chip) {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "transceive":
                            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, chip.apply((byte[]) args[1]));
                        case "isTagUpToDate":
                        case "isPresent":
                            return true;
                        default:
                            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                    }
                });
        Tag tag = new Tag(new byte[]{0x08, 0x12, 0x34, 0x56}, new int[]{technology}, new Bundle[]{extras}, 1, 1L, service);
        // The reader's connect is Robolectric's, which does not mark the tag connected.
        tag.setConnectedTechnology(technology);
        return tag;
    }

    private byte[] answer(byte[] apdu) {
        if (apdu.length >= 7 && apdu[1] == (byte) 0xA4) {
            selected = file != null && apdu[5] == 0x01 && apdu[6] == 0x01;
            return selected ? new byte[]{(byte) 0x90, 0x00} : new byte[]{0x6A, (byte) 0x82};
        }
        if (apdu.length == 5 && apdu[1] == (byte) 0xB0) {
            if (!selected) {
                return new byte[]{0x69, (byte) 0x86};
            }
            int offset = (apdu[2] & 0xFF) << 8 | (apdu[3] & 0xFF);
            if (offset >= file.length) {
                return new byte[]{0x6B, 0x00};
            }
            byte[] data = Arrays.copyOfRange(file, offset, Math.min(file.length, offset + (apdu[4] == 0 ? 256 : apdu[4] & 0xFF)));
            byte[] reply = Arrays.copyOf(data, data.length + 2);
            reply[data.length] = (byte) 0x90;
            return reply;
        }
        return new byte[]{0x6D, 0x00};
    }
}
