/*
 * Empty ViewModel with no state or behavior.
 */
package app.viewmodels;

import androidx.lifecycle.ViewModel;

public class ListeningViewModel extends ViewModel {
}
