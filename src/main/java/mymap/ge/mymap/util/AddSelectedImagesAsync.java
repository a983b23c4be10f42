/*
 * Declares an empty class with no fields or methods.
 */
package mymap.ge.mymap.util;

public class AddSelectedImagesAsync {
}
