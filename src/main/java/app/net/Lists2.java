/*
 * Lists2 presents arrays as read-only Lists without copying them. asList wraps one array in an
 * ArrayView, and concat joins two arrays into a ConcatList that indexes through the first array
 * and then the second. Both views keep the array references, so later writes to the arrays show
 * through, while the inherited AbstractList mutators throw UnsupportedOperationException. Indexes
 * past the end raise IndexOutOfBoundsException with a message built from decoded text, the index
 * and the size.
 */
package app.net;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Lists2 {
    public static int guard;

    private Lists2() {
    }

    /**
     * When either array is empty the other is simply wrapped, so a ConcatList is built only when
     * both hold elements; two empty arrays yield the shared empty list.
     */
    public static <E> List<E> concat(E[] a, E[] b) {
        if (a.length == 0) {
            return asList(b);
        }
        if (b.length == 0) {
            return asList(a);
        }
        return new ConcatList<E>(a, b);
    }

    public static <E> List<E> asList(E[] e) {
        if (e.length == 0) {
            return Collections.emptyList();
        }
        return new ArrayView<E>(e);
    }

    private static class ConcatList<E> extends AbstractList<E> {
        public static int guard;
        private final E[] first;
        private final E[] second;

        public ConcatList(E[] first, E[] second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public E get(int i) {
            // Indexes below first.length read the first array. For example, with lengths 2 and 3,
            // get(3) gives 3 - 2 = 1 and returns second[1], while get(5) gives 3, fails the second
            // test and throws.
            if (i < first.length) {
                return first[i];
            }
            if (i - first.length < second.length) {
                return second[i - first.length];
            }
            throw new IndexOutOfBoundsException(prefixText() + i + suffixText() + size());
        }

        private static String prefixText() {
            byte[] bytes = decode(new long[]{2895170265142366493L}, 2886117401348407124L);
            // Only the first seven of the eight decoded bytes go into the message text.
            bytes = Arrays.copyOf(bytes, 7);
            return new String(bytes, 0, 7);
        }

        @Override
        public int size() {
            return first.length + second.length;
        }

        private static String suffixText() {
            return new String(decode(new long[]{6849176386681312833L}, 9166880061250418285L));
        }

        // XORs each long with the key and writes its bytes, lowest first.
        private static byte[] decode(long[] ls, long x) {
            byte[] bytes = new byte[ls.length * 8];
            for (int y = 0; y < ls.length; y++) {
                for (int z = 0; z < 8; z++) {
                    bytes[y * 8 + z] = (byte) ((ls[y] ^ x) >> (z * 8) & 0xffL);
                }
            }
            return bytes;
        }
    }

    private static class ArrayView<E> extends AbstractList<E> {
        public static int guard;
        private final E[] items;

        public ArrayView(E[] items) {
            this.items = items;
        }

        @Override
        public int size() {
            return items.length;
        }

    @Override
    public E get(int i ) {
	    // A negative index falls through to the array access, which itself throws
	    // ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException.
	    if ( i >= this.items.length ) {
		    throw new IndexOutOfBoundsException(headerText()+i+footerText()+size());
		}

		return this.items[ i ];
	}

        // XORs each long with the key and writes its bytes, lowest first.
        private static byte[] decode(long[] ls, long x) {
            byte[] bytes = new byte[ls.length * 8];
            for (int y = 0; y < ls.length; y++) {
                for (int z = 0; z < 8; z++) {
                    bytes[y * 8 + z] = (byte) ((ls[y] ^ x) >> (z * 8) & 0xffL);
                }
            }
            return bytes;
        }

        private static String headerText() {
            byte[] bytes = decode(new long[]{-7696013832384475883L}, -7704957157470411940L);
            bytes = Arrays.copyOf(bytes, 7);
            return new String(bytes, 0, 7);
        }

        /**
         * Unlike headerText, this keeps all eight decoded bytes.
         */
        private static String footerText() {
            return new String(decode(new long[]{-2325607747974415435L}, -34993704292476007L));
        }
    }
}
