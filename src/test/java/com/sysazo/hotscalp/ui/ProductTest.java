package com.sysazo.hotscalp.ui;

import static com.sysazo.hotscalp.ui.MemberTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.graphics.Bitmap.Config.ARGB_8888;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.widget.*;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.database.ProductSQLlite;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

/** Products: list, search, add with a gallery photo, edit and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemberTest.ActiveIme.class)
public class ProductTest {
    /** The gallery as the host gives it: a picked photo's path, and the photos saved to it. */
    public static class Gallery extends ContentProvider {
        static final List<ContentValues> saved = new ArrayList<>();
        public boolean onCreate() { return true; }
        /**
         * Ignores the URI and selection and returns one row with a single value, so the caller
         * must ask for exactly one column: MatrixCursor.addRow throws when the row length differs
         * from the column count.
         */
        public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            // The cell holds a File, and reading it as a string gives the cache path of pick.jpg.
            c.addRow(new Object[]{new File(getContext().getCacheDir(), "pick.jpg")});
            return c;
        }
        public String getType(Uri u) { return null; }
        /**
         * Returns the given URI rather than a new row URI.
         */
        public Uri insert(Uri u, ContentValues v) { saved.add(v); return u; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private ProductSQLlite db;
    private ProductsActivity list;
    /**
     * S and T are the expected rows, built in setUp because their type words come from resources.
     */
    private String S, T;
    private String[] ty;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        ty = app.getResources().getStringArray(R.array.detect_types);
        // Types are stored as indices into detect_types: 0 for Shampoo and 2 for Tonic, shown as
        // ty[0] and ty[2].
        S = "Shampoo|" + ty[0] + "|10|clean;";
        T = "Tonic|" + ty[2] + "|20|calm;";
        db = new ProductSQLlite(app, "scalp_product.db", null, 1);
        // Rows are id|name|type|price|effect. The pipe is escaped because split takes a regular
        // expression.
        for (String row : new String[]{"1|Shampoo|0|10|clean", "2|Tonic|2|20|calm"}) {
            String[] f = row.split("\\|");
            ContentValues v = new ContentValues();
            v.put("_id", f[0]); v.put("name", f[1]); v.put("type", f[2]); v.put("price", f[3]); v.put("effect", f[4]);
            // Each seeded product gets a blank 4x3 bitmap through the app's own byte conversion.
            v.put("photo", db.bmpToByteArray(Bitmap.createBitmap(4, 3, ARGB_8888)));
            db.insert(v);
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
        list = Robolectric.buildActivity(ProductsActivity.class).setup().get();
    }

    /**
     * When w is 0 the file gets bytes that are no image. Otherwise it is a real w x h JPEG.
     */
    private void pick(Activity a, int w, int h) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(a.getCacheDir(), "pick.jpg"))) {
            if (w == 0) out.write("not a picture".getBytes());
            else Bitmap.createBitmap(w, h, ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(a, R.id.btn_choose);
        // Answers the chooser with RESULT_OK. Gallery.query ignores the URI's path, so any media
        // URI leads to pick.jpg.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    private void edit(Activity a, String name, String price, String effect, int type) {
        set(a, R.id.insert_edit_product_name, name);
        set(a, R.id.insert_edit_product_price, price);
        set(a, R.id.insert_edit_product_effect, effect);
        // The type is an index into detect_types. false selects it without animation.
        a.<Spinner>findViewById(R.id.spinner_type).setSelection(type, false);
    }

    private String shown() {
        return rows(list, R.id.list_product);
    }

    private String size(int id) {
        // Decodes the file at the stored photo path. This throws a NullPointerException if that
        // file cannot be decoded.
        Bitmap b = BitmapFactory.decodeFile(db.queryProductById(id).getBitmapUri());
        return b.getWidth() + "x" + b.getHeight();
    }

    /** The list shows every product: name, type as its word, price, effect. */
    @Test
    public void listsProducts() {
        assertEquals(S + T, shown());
    }

    /** Find button and search key: a match filters, no match toasts and keeps the list, whose rows still open; empty lists all. */
    @Test
    public void searchesByButtonAndKey() {
        searches(list, R.id.edit_product_find, R.id.btn_product_find, R.id.list_product, "No product found",
                new String[][]{{"amp", "btn", S}, {"zz", "key", S}, {"", "key", S + T}, {"ton", "key", T},
                        {"", "btn", S + T}, {"zz", "btn", S + T}});
        assertEquals("Tonic", SettingTest.text(tap(list, R.id.list_product, 1, product_detail_activity.class), R.id.insert_edit_product_name));
    }

    /** The add form refuses no name and no photo; a big gallery photo is stored at 640x360 and listed. */
    @Test
    public void addsProductWithScaledPhoto() throws IOException {
        click(list, R.id.btn_product_add);
        Activity form = child(list, product_add_activity.class);
        click(form, R.id.insert_product_confirm);
        assertEquals("The name must not be empty", ShadowToast.getTextOfLatestToast());
        // Type 4 shows as ty[4] in the expected row.
        edit(form, "Gel", "30", "hold", 4);
        click(form, R.id.insert_product_confirm);
        // With a name set, confirm now stops at the missing photo, and the form must stay open.
        assertEquals("Please choose a photo", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        pick(form, 1280, 720);
        click(form, R.id.insert_product_confirm);
        back(list, form);
        assertEquals(S + T + "Gel|" + ty[4] + "|30|hold;", shown());
        // 1280x720 is stored as 640x360, and in editsProduct 1600x1200 is stored as 640x480. Both
        // results fit a width of 640 with the height scaled by the same factor.
        assertEquals("640x360", size(db.queryProduct("Gel").get(0).get_id()));
    }

    /** A tapped row opens for editing; new fields and photo, scaled as on add, are stored on modify, a pick that is no picture keeps the photo. */
    @Test
    public void editsProduct() throws IOException {
        Activity d = tap(list, R.id.list_product, 0, product_detail_activity.class);
        assertEquals("Shampoo", d.<TextView>findViewById(R.id.insert_edit_product_name).getText().toString());
        edit(d, "Soap", "12", "wash", 3);
        pick(d, 1600, 1200);
        click(d, R.id.btn_modify);
        back(list, d);
        assertEquals("Soap|" + ty[3] + "|12|wash;" + T, shown());
        assertEquals("640x480", size(1));
        d = tap(list, R.id.list_product, 0, product_detail_activity.class);
        // With this off, Robolectric's BitmapFactory returns null for bytes that are no image
        // instead of a placeholder bitmap, so the "not a picture" pick really fails to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pick(d, 0, 0);
        click(d, R.id.btn_modify);
        back(list, d);
        // After the failed pick, the earlier 640x480 photo is still stored.
        assertEquals("640x480", size(1));
    }

    /** Delete in the detail screen removes the product's row. */
    @Test
    public void deletesProduct() {
        Activity d = tap(list, R.id.list_product, 1, product_detail_activity.class);
        click(d, R.id.detail_product_delete);
        back(list, d);
        assertEquals(S, shown());
        // The removed id 2 can no longer be found.
        assertNull(db.queryProductById(2));
    }
}
