// Stand-in for AndEngine's IInputStreamOpener (org.andengine.util.adt.io.in.IInputStreamOpener),
// under the obfuscated name org.andengine.util.b.b.a.a_2 that the play code implements.
package org.andengine.util.b.b.a;

import java.io.IOException;
import java.io.InputStream;

public interface a_2 {

    /** open */
    InputStream a() throws IOException;
}
