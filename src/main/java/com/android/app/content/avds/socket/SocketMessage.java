/*
 * Holds one decoded frame. The caller sets the two lengths, then passes the header bytes and, if
 * the frame has a body, the body bytes. Each is parsed to JSON, and the valid flags record whether
 * parsing worked.
 */
package com.android.app.content.avds.socket;

import org.json.JSONObject;

/** One framed message of the ad server: total length, header length, header JSON, body JSON. */
public class SocketMessage {

    private long totalLength;
    private long headerLength;
    private JSONObject headerJson;
    private JSONObject bodyJson;
    public boolean headerValid;
    /** A message whose header fills its whole length has no body and so a valid one. */
    public boolean bodyValid;

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public void setHeaderLength(long headerLength) {
        this.headerLength = headerLength;
    }

    /**
     * Call setTotalLength and setHeaderLength before this, because bodyValid is derived from them
     * here. For example, total 120 with header 120 marks the body valid with no body. Total 200
     * with header 120 leaves it false until setBodyData parses one.
     */
    public void setHeaderData(byte[] data) {
        headerJson = parse(data);
        headerValid = headerJson != null;
        bodyValid = totalLength == headerLength;
    }

    public void setBodyData(byte[] data) {
        bodyJson = parse(data);
        bodyValid = bodyJson != null;
    }

    public JSONObject getHeaderJson() {
        return headerJson;
    }

    public JSONObject getBodyJson() {
        return bodyJson;
    }

    /**
     * Any failure, whether bad JSON or null data, gives null instead of throwing.
     */
    private static JSONObject parse(byte[] data) {
        try {
            return new JSONObject(new String(data));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "SocketMessage{length=" + totalLength + ", header=" + headerJson + ", body=" + bodyJson + '}';
    }
}
