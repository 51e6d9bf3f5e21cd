/*
 * Base for fragments that navigate from their own view. Both helpers do nothing once the view is
 * gone, and safeNavigate also checks that the current destination offers the action.
 */
package dk.braralor.easycert.fragments;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavAction;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

public abstract class BaseStackableFragment extends Fragment {

    /**
     * Calls navigate only when the current destination defines the directions' action id. A second
     * tap after the destination has already changed is therefore dropped.
     */
    protected void safeNavigate(NavDirections directions) {
        if (getView() != null) {
            NavController controller = Navigation.findNavController(getView());

            //check current destination having valid action
            NavDestination dest = controller.getCurrentDestination();
            if (dest == null) return;

            NavAction action = dest.getAction(directions.getActionId());
            if (action == null) return;

            controller.navigate(directions);
        }
    }

    protected void navigateUp() {
        if (getView() != null) {
            NavController controller = Navigation.findNavController(getView());
            controller.navigateUp();
        }
    }
}
