// Stand-in data shared by the ad-network stand-ins (MAX, Google Mobile Ads, BiddingKit, Amazon APS): the price of
// each ad unit, read from stubs/ad-prices.properties or the file named by -Dstub.ad.prices.
package stub;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public final class AdPrices {
    private AdPrices() {
    }

    /** eCPM (USD per thousand impressions) of an ad unit from the price data file, 0 where absent. */
    public static double of(String adUnitId) {
        Properties prices = new Properties();
        try (Reader in = new FileReader(System.getProperty("stub.ad.prices", "stubs/ad-prices.properties"))) {
            prices.load(in);
            return Double.parseDouble(prices.getProperty(adUnitId == null ? "" : adUnitId, "0"));
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }
}
