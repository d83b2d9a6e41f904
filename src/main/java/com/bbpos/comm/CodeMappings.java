/*
 * Translates between the controller-facing enums and the response packet enums, and copies a
 * response record into an API data element. The helpers are static and share no state. Each one
 * returns null for null input. The two enum mappings also return null for any constant that has no
 * case in their switch, rather than throwing.
 */
package com.bbpos.comm;

abstract class CodeMappings {
    /**
     * Maps each check-card mode to the card entry mode of the same name, one to one. A mode added
     * to CheckCardMode later without a matching case falls through the switch and yields null.
     */
    protected static ResponsePacket.Codes.CardEntryMode toInputMode(Controller.CheckCardMode checkCardMode) {
        if (checkCardMode == null) {
            return null;
        }
        switch (checkCardMode) {
            case SWIPE: {
                return ResponsePacket.Codes.CardEntryMode.SWIPE;
            }
            case INSERT: {
                return ResponsePacket.Codes.CardEntryMode.INSERT;
            }
            case TAP: {
                return ResponsePacket.Codes.CardEntryMode.TAP;
            }
            case SWIPE_OR_INSERT: {
                return ResponsePacket.Codes.CardEntryMode.SWIPE_OR_INSERT;
            }
            case SWIPE_OR_TAP: {
                return ResponsePacket.Codes.CardEntryMode.SWIPE_OR_TAP;
            }
            case INSERT_OR_TAP: {
                return ResponsePacket.Codes.CardEntryMode.INSERT_OR_TAP;
            }
            case SWIPE_OR_INSERT_OR_TAP: {
                return ResponsePacket.Codes.CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
            }
        }
        return null;
    }

    /**
     * Most statuses keep their names, but LENGTH_INCORRECT becomes INVALID_LENGTH, TLV_INCORRECT
     * becomes INVALID_TLV_FORMAT and BOOTLOADER_NOT_SUPPORT becomes BOOTLOADER_NOT_SUPPORTED.
     */
    protected static Controller.TagResult toResultCode(ResponsePacket.Codes.TagStatus tagStatus) {
        if (tagStatus == null) {
            return null;
        }
        switch (tagStatus) {
            case SUCCESS: {
                return Controller.TagResult.SUCCESS;
            }
            case TAG_NOT_FOUND: {
                return Controller.TagResult.TAG_NOT_FOUND;
            }
            case LENGTH_INCORRECT: {
                return Controller.TagResult.INVALID_LENGTH;
            }
            case TLV_INCORRECT: {
                return Controller.TagResult.INVALID_TLV_FORMAT;
            }
            case BOOTLOADER_NOT_SUPPORT: {
                return Controller.TagResult.BOOTLOADER_NOT_SUPPORTED;
            }
            case TAG_NOT_ALLOWED_TO_ACCESS: {
                return Controller.TagResult.TAG_NOT_ALLOWED_TO_ACCESS;
            }
            case USER_DEFINED_DATA_NOT_ENALBLED: {
                return Controller.TagResult.USER_DEFINED_DATA_NOT_ENALBLED;
            }
            case TAG_NOT_WRITTEN_CORRECTLY: {
                return Controller.TagResult.TAG_NOT_WRITTEN_CORRECTLY;
            }
        }
        return null;
    }

    protected static ApiTypes.DataElement copy(ResponsePacket.Record record) {
        if (record == null) {
            return null;
        }
        // The seven fields are assigned directly, not cloned, so any array or other mutable value
        // ends up shared by the record and the new element.
        ApiTypes.DataElement dataElement = new ApiTypes.DataElement();
        dataElement.data = record.data;
        dataElement.value = record.value;
        dataElement.index = record.index;
        dataElement.id = record.id;
        dataElement.length = record.length;
        dataElement.type = record.type;
        dataElement.status = record.status;
        return dataElement;
    }
}
