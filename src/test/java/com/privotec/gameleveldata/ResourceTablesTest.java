/*
 * Checks under Robolectric that the generated resource tables of the app and three library
 * packages resolve to resources merged under the app package. It also checks what those merged
 * resources hold: the application's label, icon and theme, an XML paths file, raw Joda-Time zone
 * data, and translated relative-time strings. Each test reads through one Resources object taken
 * from the test Application. The last test switches the qualifiers, so the German lookups fetch
 * resources again.
 */
package com.privotec.gameleveldata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import org.joda.time.DateTimeZone;
import org.joda.time.tz.DateTimeZoneBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ResourceTablesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void everyConstantOfTheFourTablesNamesItsOwnResource() throws Exception {
        // The library tables are checked against the app's resource names, so each library
        // constant must hold an id from the merged app table.
        Class<?>[] tables = {
            R.class,
            com.privotec.inmobiadsproviders.R.class,
            com.privotec.publishingsdk.psdknativecampaign.R.class,
            com.privotec.publishingsdkcore.R.class,
        };
        int constants = 0;
        for (Class<?> table : tables) {
            // getClasses gives the public nested type classes such as string or drawable, and
            // getFields gives their public constants.
            for (Class<?> type : table.getClasses()) {
                for (Field field : type.getFields()) {
                    // A name like "string/app_name" is expected to resolve to the app package
                    // followed by a colon and that same name.
                    String name = type.getSimpleName() + "/" + field.getName();
                    assertEquals(table.getName() + " " + name,
                            "com.privotec.gameleveldata:" + name, res.getResourceName(field.getInt(null)));
                    constants++;
                }
            }
        }
        // Expects 2054 constants in all, the four per-table counts summed, so adding or removing
        // any resource breaks this assertion.
        assertEquals(514 + 514 + 513 + 513, constants);
    }

    @Test
    public void applicationHasTheTablesLabelIconAndTheme() {
        ApplicationInfo info = app.getApplicationInfo();
        assertEquals(R.string.app_name, info.labelRes);
        assertEquals(R.drawable.ic_launcher, info.icon);
        assertEquals(R.style.AppTheme, info.theme);
        assertEquals(app.getString(R.string.app_name), info.loadLabel(app.getPackageManager()).toString());
        assertNotNull(app.getDrawable(R.drawable.ic_launcher));

        Resources.Theme theme = res.newTheme();
        theme.applyStyle(R.style.AppTheme, true);
        TypedValue lightTheme = new TypedValue();
        assertTrue(theme.resolveAttribute(android.R.attr.isLightTheme, lightTheme, true));
        // isLightTheme resolves to a boolean, and nonzero data means true.
        assertTrue(lightTheme.data != 0);
    }

    @Test
    public void filePathsIsAPathsDocument() throws Exception {
        XmlResourceParser xml = res.getXml(R.xml.file_paths);
        // The first next() reports START_DOCUMENT, and nextTag then skips whitespace to reach each
        // element.
        assertEquals(XmlPullParser.START_DOCUMENT, xml.next());
        assertEquals(XmlPullParser.START_TAG, xml.nextTag());
        assertEquals("paths", xml.getName());
        assertEquals(XmlPullParser.START_TAG, xml.nextTag());
        assertEquals("files-path", xml.getName());
        assertEquals("files", xml.getAttributeValue(null, "name"));
        assertEquals(".", xml.getAttributeValue(null, "path"));
    }

    @Test
    public void zoneReadFromRawGivesItsRealOffsets() throws Exception {
        DateTimeZone london;
        try (InputStream in = res.openRawResource(R.raw.joda_europe_london)) {
            // The zone id is passed in because readFrom parses only the compiled transition data
            // from the stream.
            london = DateTimeZoneBuilder.readFrom(in, "Europe/London");
        }
        // London is one hour, or 3600000 ms, ahead in July for summer time, and at zero offset in
        // January.
        assertEquals(3600000, london.getOffset(Instant.parse("2020-07-01T12:00:00Z").toEpochMilli()));
        assertEquals(0, london.getOffset(Instant.parse("2020-01-01T12:00:00Z").toEpochMilli()));

        List<String> indexed = new ArrayList<>();
        try (DataInputStream map = new DataInputStream(res.openRawResource(R.raw.joda_zoneinfomap))) {
            // The map stream begins with an unsigned short count followed by that many UTF
            // strings, and only this leading name list is read.
            for (int n = map.readUnsignedShort(); n > 0; n--) {
                indexed.add(map.readUTF());
            }
        }
        assertTrue(indexed.contains("Europe/London"));
    }

    @Test
    public void relativeTimeTextsComeFromTheLibraryAndItsTranslations() {
        // The quantity picks the plural form, and the trailing argument fills the number into the
        // format.
        assertEquals("yesterday", res.getQuantityString(R.plurals.joda_time_android_num_days_ago, 1, 1));
        assertEquals("3 days ago", res.getQuantityString(R.plurals.joda_time_android_num_days_ago, 3, 3));
        assertEquals("on May 29", res.getString(R.string.joda_time_android_preposition_for_date, "May 29"));

        // After the qualifiers change, the application's resources are fetched again.
        RuntimeEnvironment.setQualifiers("de");
        Resources german = RuntimeEnvironment.getApplication().getResources();
        assertEquals("gestern", german.getQuantityString(R.plurals.joda_time_android_num_days_ago, 1, 1));
        assertEquals("vor 3 Tagen", german.getQuantityString(R.plurals.joda_time_android_num_days_ago, 3, 3));
    }
}
