/*
 * Parsed status from the first API; WaifuV1 polls until finished.
 */
package es.zalviren.waifu2x.api.responses;

public class StatusResponseV1 {
    public boolean finished;
    public int size;
}
