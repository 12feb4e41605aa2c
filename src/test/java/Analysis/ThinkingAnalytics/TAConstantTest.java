/*
 * Checks that TAConstant asks native code for the channel on the first getChannel and reuses the
 * answer afterwards.
 */
package Analysis.ThinkingAnalytics;

import static org.cocos2dx.cpp.GameHost.calls;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.cocos2dx.cpp.GameHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TAConstantTest {
    @Test
    public void channelIsAskedOfNativeCodeOnce() {
        GameHost.launch();
        assertEquals("GooglePlay", TAConstant.getChannel());
        assertEquals("GooglePlay", TAConstant.getChannel());
        // Two reads, one native query.
        assertEquals(Arrays.asList("jniGetChannel()"), calls("Native"));
    }
}
