/*
 * Checks that ReaderMngr maps each reader name to its hardware name and to the same connector
 * instance ConnectorMngr hands out for that id. "idtech_usb" reports hardware "idtech", only
 * "walker" uses "mtt_tlv", and an unknown name gives null.
 */
package com.sf.upos.reader;

import com.sf.connectors.ConnectorMngr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ReaderMngrTest {

	@Test
	public void readersByNameEachWithItsConnector() {
		String[][] readers = {{"infinite", "infinite", "mtt"}, {"idtech", "idtech", "mtt"},
				{"idtech_usb", "idtech", "mtt"}, {"walker", "walker", "mtt_tlv"}};
		for (String[] r : readers) {
			IHALReader reader = ReaderMngr.getReader(r[0]);
			assertEquals(r[1], reader.getHardwareName());
			assertSame(ConnectorMngr.getConnectorByID(r[2]), ((GenericReader) reader).getSwitchConnector());
		}
		assertNull(ReaderMngr.getReader("otro"));
	}
}
