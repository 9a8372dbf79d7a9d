/*
 * Builds the wizard's seven step fragments on demand from the product passed in, creating a new
 * one whenever the state pager asks for a position. The product supplies the id, options,
 * description and the presence of galleries and files. type only decides whether the details step
 * receives a locked size.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.banner.BannerDetailsFragment;
import app.banner.FileUploadFragment;
import app.banner.GalleryFragment;
import app.banner.ImageSizeFragment;
import app.banner.OptionsFragment;
import app.banner.PaymentFragment;
import app.banner.ProductSource;
import app.product2.Product;

/**
 * The product wizard's steps, last step first: 0 payment, 1 options, 2 sides (ProductSource),
 * 3 details, 4 image size, 5 gallery, 6 file upload (the first step). type is how the size was
 * chosen: 0 not yet, 1 from the gallery, 2 from an uploaded file; a gallery size keeps its lock on
 * the details step, otherwise the size fields stay editable.
 */
public class ProductPagerAdapter extends FragmentStatePagerAdapter {
    private final Product product;
    private final int type;

    public ProductPagerAdapter(FragmentManager fragmentManager, Product product, int behavior, int type) {
        super(fragmentManager, behavior);
        this.product = product;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new PaymentFragment();
            case 1:
                return OptionsFragment.newInstance(product.id, product.options);
            case 2:
                return new ProductSource();
            case 3:
                // The first argument is always null, and the flag is true only when type is 1, so
                // both 0 and 2 leave the size editable.
                return BannerDetailsFragment.newInstance(null, type == 1);
            case 4:
                return new ImageSizeFragment();
            case 5:
                return GalleryFragment.newInstance(product.id);
            // Every position from 6 upward lands here. The two flags tell the upload step whether
            // the product has any galleries and any files, and a null list counts the same as an
            // empty one.
            default:
                return FileUploadFragment.newInstance(product.description,
                        product.galleries != null && !product.galleries.isEmpty(),
                        product.files != null && !product.files.isEmpty(), product.id);
        }
    }

    @Override
    public int getCount() {
        return 7;
    }
}
