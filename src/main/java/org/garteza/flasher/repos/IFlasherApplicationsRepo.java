/*
 * Declares lookup, save and delete operations for Application records, keyed by origin page URI,
 * local file URI or integer id.
 */
package org.garteza.flasher.repos;

import android.net.Uri;

import java.util.Set;

import org.garteza.flasher.library.Application;

public interface IFlasherApplicationsRepo {

  Application getApplicationByOriginPageUri(Uri uri);

  Application getApplicationByLocalFileUri(Uri uri);

  Application insertOrUpdate(Application application);

  boolean deleteApplication(Application application);

  Set<Application> getAllApplications();

  Application getApplicationById(int appId);

  boolean deleteLocalFile(Application application);

}
