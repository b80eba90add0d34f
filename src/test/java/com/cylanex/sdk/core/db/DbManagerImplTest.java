/*
 * Robolectric tests that run DbManagerImpl against the application's default database. The first
 * test stores Option twice under one game id and checks that a single row holds the newer values,
 * and that ChannelReader builds its channel from that row. The second stores LoginRecord rows,
 * then checks lookup, update and delete by column, and finally dropDb.
 */
package com.cylanex.sdk.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cylanex.sdk.core.channel.Channel;
import com.cylanex.sdk.core.channel.ChannelReader;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.KeyValue;
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.ui.data.model.LoginRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbManagerImplTest {
    private DbManager db;

    @Before
    public void setUp() throws Exception {
        // Registers the Robolectric application before the database manager is obtained, the same
        // order PreferencesHelperTest uses.
        ApplicationWrapper.register(RuntimeEnvironment.getApplication());
        db = DbManagerImpl.getInstance(new DbManager.DaoConfig());
    }

    @Test
    public void optionWithFinalFieldsIsStoredReplacedAndReadAsTheChannel() throws Exception {
        // Starting state: no Option row, and ChannelReader then reports an empty channel id.
        assertNull(db.findFirst(Option.class));
        assertEquals("", ChannelReader.with().getChannel().getChannelId());

        // Both saves share game id "7". findAll then returns one row with "Demo2" and "key2", so
        // the second saveOrUpdate replaced the first rather than adding a row.
        db.saveOrUpdate(new Option("7", "Demo", "p1", "acc1", "key", false));
        db.saveOrUpdate(new Option("7", "Demo2", "p2", "acc2", "key2", false));

        List<Option> options = db.findAll(Option.class);
        assertEquals(1, options.size());
        assertEquals("7", options.get(0).getGameId());
        assertEquals("Demo2", options.get(0).getGameName());
        assertEquals("key2", options.get(0).getAccessKey());
        // The channel takes its id from the third Option argument ("p2") and its name from the
        // fourth ("acc2"), plus the game id and name.
        Channel channel = ChannelReader.with().getChannel();
        assertEquals("p2", channel.getChannelId());
        assertEquals("acc2", channel.getChannelName());
        assertEquals("7", channel.getGameId());
        assertEquals("Demo2", channel.getGameName());
    }

    @Test
    public void loginRecordsAreFoundByColumnUpdatedAndDeleted() throws Exception {
        db.saveOrUpdate(new LoginRecord(1, "alice", 1000L, "ACCOUNT"));
        db.saveOrUpdate(new LoginRecord(2, "13800001234", 2000L, "MOBILE"));
        db.saveOrUpdate(new LoginRecord(3, "bob", 3000L, "ACCOUNT"));

        // Filtering on auth_type ACCOUNT finds the rows for alice and bob; expecting bob's 3000 at
        // index 1 assumes rows come back in insert order.
        List<LoginRecord> accounts = db.findAll(LoginRecord.class, new KeyValue("auth_type", "ACCOUNT"));
        assertEquals(2, accounts.size());
        assertEquals(3000L, accounts.get(1).getTimeMillis());

        // update changes one row, and the account value with a quote and SQL text reads back
        // verbatim, so it is stored as data and the table survives.
        assertEquals(1, db.update(LoginRecord.class, new KeyValue("id", 3), new KeyValue("account", "bob'; DROP TABLE login_record; --")));
        assertEquals("bob'; DROP TABLE login_record; --", db.findAll(LoginRecord.class, new KeyValue("id", 3)).get(0).getAccount());

        // Both ACCOUNT rows go, leaving the MOBILE row as the only one findFirst can return.
        assertEquals(2, db.delete(LoginRecord.class, new KeyValue("auth_type", "ACCOUNT")));
        assertEquals("MOBILE", db.findFirst(LoginRecord.class).getAuthType());
        // After dropDb, findAll on LoginRecord returns an empty list rather than failing.
        db.dropDb();
        assertEquals(0, db.findAll(LoginRecord.class).size());
    }
}
