/*
 * Lazily creates one shared instance and returns it from every a() call.
 */
package org.andengine.util.modifier.j;

public class a_2 
{
    private static a_2 a;

    private a_2(){}

    public static a_2 a()
    {
        // Only the first call constructs it; later calls reuse that instance.
        if ( a == null )
            a = new a_2();

        return  a;
    }
}
