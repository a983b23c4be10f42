package mymap.ge.mymap.entity.image_upload;

/**
 * The data of a photo upload answer. The app never reads it, so no field is kept.
 */
public class ImageUploadResponseData {
}
