/*
 * A command whose execute ignores its parameters. It and its nested CommandParameters only pass
 * the service locator and the Bundle on to BaseCommand.
 */
package app.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;

@SuppressLint({"NewApi"})
public final class ServiceCommand extends BaseCommand {
    public static final class CommandParameters extends BaseCommand.Parameters {
        public CommandParameters(Bundle bundle) {
            super(bundle);
        }
    }

    public ServiceCommand(ServiceLocator serviceLocator) {
        super(serviceLocator);
    }

    @Override
    public void execute(BaseCommand.Parameters parameters) {
        // This command does no work.
    }
}
