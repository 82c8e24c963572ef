/*
 * Groups the ad unit ids and the endpoints of two conversion services; each base URL can be
 * overridden through a system property, which is read once when its nested interface is
 * initialized.
 */
package es.zalviren.waifu2x;

public interface Constants {
    interface ADS {
        String BANNER = BuildConfig.BANNER_LIVE;
        String INTERSTITIAL = BuildConfig.INTERSTICIAL_LIVE;
    }

    interface URL {

        interface V1 {

            String BASE_URL = System.getProperty("waifu2x.v1.url", "https://api.waifu-backend.example/");
            String UPLOAD = "api/v1/waifu2x/convert";
            String STATUS = "api/v2/waifu2x/check";
            /**
             * Already absolute, unlike UPLOAD and STATUS, and the caller must fill in its {hash}
             * and {type} placeholders.
             */
            String GET = BASE_URL + "api/v2/waifu2x/get?hash={hash}&type={type}";

        }

        interface V2 {

            String BASE_URL = System.getProperty("waifu2x.v2.url", "https://waifu2x.booru.pics/") + "Home/";
            String UPLOAD = "upload";
            String STATUS = "statusjson";
            String IMAGE_BASE = System.getProperty("waifu2x.v2.url", "https://waifu2x.booru.pics/") + "outfiles/";

        }

    }
}
