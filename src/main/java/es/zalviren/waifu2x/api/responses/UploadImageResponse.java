/*
 * Upload reply from the first API; its hash keys the status polls.
 */
package es.zalviren.waifu2x.api.responses;

public class UploadImageResponse {
    public String hash;
}
