package app.bluetooth;

/**
 * Base listener for BlueTooth client & server events 
 */
public interface BluetoothListener extends ChoiceList {}
