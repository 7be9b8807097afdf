/*
 * Checks that each setPlayerData call becomes exactly one stats event. The event is named by its
 * data type and carries the openId and all five player fields. The events are read back in call
 * order from Robolectric's log under the stats agent's tag.
 */
package com.draberen.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.draberen.gamesdk.bean.SmartisanPlayerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerDataTest {
	@Test
	public void eachDataTypeIsOneStatsEventWithThePlayersFields() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SmartisanPlayerData data = new SmartisanPlayerData();
		data.setRoleId("r7");
		data.setRoleName("剑客");
		data.setRoleLevel("12");
		data.setServerId("s3");
		data.setServerName("一区");

		// init also logs under the same tag, which is why only lines starting with "event " are
		// counted below.
		SmartisanApi.getInstance().init(game);
		SmartisanApi.getInstance().setPlayerData(game, "enterServer", "open-42", data);
		SmartisanApi.getInstance().setPlayerData(game, "levelUp", "open-42", data);

		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AStatAgent")) {
			if (item.msg.startsWith("event ")) {
				events.add(item.msg);
			}
		}
		// Two calls with the same data must give two events, not one merged event.
		assertEquals(2, events.size());
		assertTrue(events.get(0).startsWith("event enterServer "));
		assertTrue(events.get(1).startsWith("event levelUp "));
		for (String event : events) {
			// The agent writes its values as a key-sorted map of key=value pairs, so each pair is
			// found by substring whatever its position.
			for (String field : new String[] {"openId=open-42", "roleId=r7", "roleName=剑客",
					"roleLevel=12", "serverId=s3", "serverName=一区"}) {
				assertTrue(event, event.contains(field));
			}
		}
	}
}
