/*
 * Parsed JSON status from the second API; WaifuV2 reads status and hash.
 */
package es.zalviren.waifu2x.api.responses;

public class StatusResponseV2 {
    public String status;
    public String hash;
    public Integer numerator;
    public Integer denominator;
}
