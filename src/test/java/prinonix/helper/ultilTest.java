package prinonix.helper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ultilTest {

    @Test
    public void formatKeepsSmallCountsAndShortensLargeOnesCuttingToOneDecimal() {
        assertEquals("0", ultil.format(0));
        assertEquals("999", ultil.format(999));
        assertEquals("1K", ultil.format(1000));
        assertEquals("1.5K", ultil.format(1500));
        assertEquals("2.3K", ultil.format(2300));
        assertEquals("999.9K", ultil.format(999999));
        assertEquals("1M", ultil.format(1000000));
        assertEquals("2M", ultil.format(2000000));
        assertEquals("2.1G", ultil.format(Integer.MAX_VALUE));
    }
}
