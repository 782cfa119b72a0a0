/*
 * Runs the resource-category parser under Robolectric against hand-written JSON and checks how
 * categories, packs and materials map onto Volume, Section and BgmItem fields. The cases cover a
 * sound category with one full pack and one empty pack, an image category, and an empty listing.
 * Each expectation comes from assertions only, so fields that are not asserted, such as
 * delete_date, are left unchecked.
 */
package androidx.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.data.Volume;

/** c_2.B: one category of a "resources" listing becomes volumes, sections and items. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCategoryParseTest {

    @Test
    public void categoryWithPacksAndMaterials() throws Exception {
        String se = "[{\"category_id\":7,\"category_name\":\"生活音\",\"pack\":["
                + "{\"pack_id\":\"12\",\"version\":\"2\",\"name\":\"台所\",\"author_name\":\"のべ\","
                + "\"thumbnail\":\"se_12_1.mp3\",\"material_count\":2,\"materials\":["
                + "{\"material_code\":\"12_1\",\"name\":\"包丁\",\"update\":\"0\"},"
                + "{\"material_code\":\"12_2\",\"name\":\"やかん\",\"update\":\"1\",\"delete_date\":\"2020-01-01\"}]},"
                + "{\"pack_id\":\"13\",\"version\":\"1\",\"name\":\"空\",\"author_name\":\"\","
                + "\"thumbnail\":\"\",\"material_count\":0,\"materials\":[]}]}]";

        // The second argument is expected back as volume.revision, as the assertion on 4 shows.
        List<Volume> volumes = c_2.B(se, 4);

        assertEquals(1, volumes.size());
        Volume volume = volumes.get(0);
        assertEquals(7, volume.kind);
        assertEquals("生活音", volume.caption);
        assertEquals(4, volume.revision);
        assertEquals(2, volume.sections.size());

        // Pack fields are expected on differently named Section fields: pack_id as the int index
        // 12, name in subtitle, author_name in title and thumbnail in note. level 2 matches both
        // version and material_count here, so this case cannot tell which of the two is read.
        Section pack = volume.sections.get(0);
        assertEquals(12, pack.index);
        assertEquals("台所", pack.subtitle);
        assertEquals("のべ", pack.title);
        assertEquals("se_12_1.mp3", pack.note);
        assertEquals(2, pack.level);
        assertEquals(2, pack.elements.size());

        // The second material is expected with its code, its name as both title and audioUrl, the
        // pack's author_name as author, and a file name containing the code as both path and
        // imageUrl. Its update flag is not asserted.
        BgmItem item = pack.elements.get(1);
        assertEquals("12_2", item.code);
        assertEquals("やかん", item.title);
        assertEquals("のべ", item.author);
        assertEquals("se_12_2.mp3", item.path);
        assertEquals("se_12_2.mp3", item.imageUrl);
        assertEquals("やかん", item.audioUrl);

        // The empty pack is still expected to yield a Section, with no elements.
        assertEquals(13, volume.sections.get(1).index);
        assertTrue(volume.sections.get(1).elements.isEmpty());
    }

    @Test
    public void imageCategoryNamesImageFiles() throws Exception {
        String chars = "[{\"category_id\":1,\"category_name\":\"人物\",\"pack\":[{\"pack_id\":\"3\","
                + "\"version\":\"1\",\"name\":\"基本\",\"author_name\":\"a\",\"thumbnail\":\"c_5.png\","
                + "\"material_count\":1,\"materials\":[{\"material_code\":\"5\",\"name\":\"少女\",\"update\":\"0\"}]}]}]";

        // For an image category the path is expected as c_5.png and imageUrl as null. The
        // thumbnail here has the same value as the expected path, so the case does not tell which
        // one the path comes from.
        BgmItem item = c_2.B(chars, 1).get(0).sections.get(0).elements.get(0);

        assertEquals("c_5.png", item.path);
        assertEquals(null, item.imageUrl);
    }

    @Test
    public void emptyCategory() throws Exception {
        // An empty JSON array is expected to give an empty list, not null and not an exception.
        assertTrue(c_2.B("[]", 2).isEmpty());
    }
}
