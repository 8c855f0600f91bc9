/*
 * Runs the guest side of a two-player Bluetooth game. connectToServer opens a client to a server
 * taken from GameState.servers. handleMessage decodes each incoming message by its first byte and
 * updates GameState, the current game and the screen. As the game's listener, the class sends
 * found words, game over and withdrawn words back over the same client. Type 1 has to arrive
 * before type 5, because type 5 casts the opponent that type 1 creates, and connectToServer must
 * run before type 1, which reads the chosen server's address.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import app.bluetooth.BluetoothClient;
import app.bluetooth.BluetoothListener;
import app.bluetooth.SearchTask;

public final class ServerMessageHandler implements BluetoothListener, GameListener 
{
	/**
	 * Type of the last message received. It is set before dispatch, so unknown types are recorded
	 * too.
	 */
	static int lastMessageType;

	/**
	 * Server chosen in connectToServer; its address is passed to the host task when host info
	 * arrives.
	 */
	private SearchTask server;
	
	/**
	 * A row past the end of the server list is rejected. Failures while building the client are
	 * rethrown as IllegalStateException carrying only the message.
	 */
	public final void connectToServer(int row)
	{
		if (row >= GameState.servers.size())
			throw new IllegalStateException("server row not found");
		SearchTask server = (SearchTask) GameState.servers.elementAt(row);
		BluetoothClient client;
		try
		{
			// init game client
			client = new BluetoothClient(DeviceProfile.serviceUuid, 256, 256, this);
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex.getMessage());
		}
		GameState.client = client;
		this.server = server;
		client.connect(server);
	}

	/**
	 * Only drops the shared client reference; unlike onGameStopped, it does not call disconnect on
	 * the client.
	 */
	public final void disconnect()
	{
		// dispose client
		GameState.client = null;
	}

	public final void handleMessage(byte[] messageBody, int length) 
	{
		// An empty message has no type byte, so it is dropped.
		if (length < 1)
			return;
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(messageBody);
		DataInputStream input = new DataInputStream(byteArrayInputStream);
		try
		{
			// get message type
			byte messageType = input.readByte();
			switch (lastMessageType = messageType)
			{			
				// host info
				case 1:
				{
					// we are receiving host's settings
					input.readLong();
					// The long read just before the host name is discarded. The reply is type 1
					// followed by the player's name.
					MessageTask host = new MessageTask(input.readUTF());
					GameState.opponent = host;
					host.hostAddress = this.server.address;
					// send player info to host
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					DataOutputStream output = new DataOutputStream(byteArrayOutputStream);
					try
					{
						output.write(1);
						output.writeUTF(GameState.getPlayerName());
						GameState.client.send(byteArrayOutputStream.toByteArray());
					}
					finally
					{
						try
						{
							byteArrayOutputStream.close();
						}
						catch (IOException ex)
						{
							ex.printStackTrace();
						}
						try
						{
							output.close();
						}
						catch (IOException ex)
						{
							ex.printStackTrace();
						}
					}
					break;
				}
				// the host already plays with another guest
				case 2:
					MainCanvas.getInstance().showMessage(Strings.getWrappedText(60));
					GameState.client.disconnect();
					break;
					
				// word chosen by the other player
				case 3:
				{
					WordGame currentGame = GameState.getCurrentGame();
					if (currentGame != null)
					{
						// The message holds the word as UTF, then one row byte and one column byte
						// per letter, then one byte for the new letter's position in the path. A
						// three-letter word thus carries six cell bytes and one index byte.
						Vector path = currentGame.path;
						String word = input.readUTF();
						Vector cells = new Vector();
						for (int i = 0; i < word.length(); i++)
						{
							int row = input.readUnsignedByte();
							int col = input.readUnsignedByte();
							// A cell outside the grid raises IOException, which drops the whole
							// message. Cells are collected before the shared path is touched, so
							// the path stays as it was.
							if (row >= currentGame.grid.length || col >= currentGame.grid[row].length)
								throw new IOException("cell out of range");
							cells.addElement(new Cell(row, col));
						}
						int index = input.read();
						path.removeAllElements();
						for (int i = 0; i < cells.size(); i++)
							path.addElement(cells.elementAt(i));
						Status.newLetterIndex = index;
						Task task = currentGame.opponent;
						task.passed = false;
						task.words.addElement(word);
						// The score grows by the word's length, so a five-letter word adds 5.
						task.score += word.length();
						task.screen.onOpponentWord();
					}
					break;
				}
				
				// the other player passed
				case 4:
					GameState.opponent.passed = true;
					GameState.opponent.screen.onOpponentPassed();
					break;

				// full game data from host
				case 5:
				{
					// The message holds the host word, the running flag, the grid as SIZE×SIZE
					// chars row by row, then the count and words of the host, then the count and
					// words of the host's opponent.
					MessageTask host = (MessageTask) GameState.opponent;
					host.hostWord = input.readUTF();
					WordGame game = new WordGame(host, null);
					game.running = input.readBoolean();
					for (int i = 0; i < WordGame.SIZE; i++)
						for (int j = 0; j < WordGame.SIZE; j++)
							game.grid[i][j] = input.readChar();
					// the host's words are the opponent's
					int words = input.readInt();
					for (int i = 0; i < words; i++)
					{
						String word = input.readUTF();
						game.opponent.score += word.length();
						game.opponent.words.addElement(word);
					}
					// the words of the host's opponent are the player's
					int found = input.readInt();
					for (int i = 0; i < found; i++)
					{
						String word = input.readUTF();
						game.score += word.length();
						game.foundWords.addElement(word);
					}
					game.addListener(this);
					GameState.opponent = host;
					// setCurrentGame also saves the game, so the received state is stored before
					// the game screen opens.
					GameState.setCurrentGame(game);
					ScreenFactory.showGameScreen();
					break;
				}
				
				// word in progress
				case 6:
				{
					String s = input.readUTF();
					// show word in progress
					GameState.currentWord = s;
					Screen current = MainCanvas.getInstance().getCurrentScreen();
					if (current instanceof Display2)
						((Display2) current).onWordSubmitted();
					break;
				}
				
				// turn result
				case 7:
				{
					boolean agreed = input.readBoolean();
					MessageTask task;
					WordGame game;
					// A result is applied only when there is no current game or the game is
					// awaiting an answer; otherwise it is ignored.
					if ((game = GameState.getCurrentGame()) == null || game.isAwaitingAnswer())
					{
						if (agreed)
							GameState.addUserWord(GameState.currentWord);
						task = (MessageTask)GameState.opponent;
						task.answered = true;
						task.agreed = agreed;
						if ((game = GameState.getCurrentGame()) != null)
						{
							game.submitWord(new StringBuffer(GameState.currentWord));
						}
						Screen current = MainCanvas.getInstance().getCurrentScreen();
						if (current instanceof Display2) 
							((Display2)current).onWordChecked(agreed);
					}
					break;
				}
				
				// game finished
				case 8:
				{
					WordGame game = GameState.getCurrentGame();
					if (game != null)
						game.finished = true;
					MainCanvas.repaintCurrent();
					break;
				}
				
				// game reset
				case 9:
				{
					WordGame game = GameState.getCurrentGame();
					if (game != null)
						game.reset();
					break;
				}
				
				// the other player withdrew the word asked about
				case 16:
				{
					Screen current = MainCanvas.getInstance().getCurrentScreen();
					if (current instanceof Display2)
						((Display2)current).onOpponentWithdrew();
					break;
				}
					
				// Messages of unknown type are ignored.
				default:
				{
				}
			}
		}
		catch (IOException ex)
		{
			// a malformed message is ignored
		}
		finally
		{
			try
			{
				byteArrayInputStream.close();
			}
			catch (IOException ex1)
			{
				ex1.printStackTrace();
			}
			try
			{
				input.close();
			}
			catch (IOException ex1)
			{
				ex1.printStackTrace();
			}
		}
	}

	public final void handleError(byte placeHolder, int errorType, Exception e)
	{
		// Error types 2 and 3 stop the game, show text 55 and drop the client; other error types
		// are ignored.
		if (errorType == 2 || errorType == 3)
		{
			WordGame game = GameState.getCurrentGame();
			if (game != null)
				game.stop();
			MainCanvas.getInstance().showMessage(Strings.getWrappedText(55));
			GameState.client = null;
		}
	}
	
	public final void onTick(long gameTime) {
	}

	/**
	 * Sends the one-byte type 8 that handleMessage treats as game finished.
	 */
	public final void onGameOver(WordGame game) {
		// notify host
		byte[] msg = new byte[1];
		msg[0] = 8;
		GameState.client.send(msg);
	}

	public final void onBoardLoaded(WordGame game) {
	}

	/**
	 * Builds the type 3 message that handleMessage decodes. Nothing is sent when the current
	 * screen is not a Display2, because the path comes from its selection.
	 */
	public final void onWordFound(String word, Cell newCell) 
	{
		// notify host about word found
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(byteArrayOutputStream);
		Screen current = MainCanvas.getInstance().getCurrentScreen();
		if (!(current instanceof Display2)) 
			return;
		Vector path = ((Display2)current).selection;		
		try
		{
			output.write(3);
			output.writeUTF(word);
			int index = 0;
			int l = path.size();
			for (int i = 0; i < l; i++) 
			{
				Cell p = (Cell) path.elementAt(i);
				// write sends only the low eight bits of each value, and the receiver reads them
				// back as unsigned bytes, 0 to 255.
				output.write(p.row);
				output.write(p.col);
				// If no cell equals newCell, the index sent stays 0.
				if (p.equals(newCell))
					index = i;
			}
			output.write(index);
			GameState.client.send(byteArrayOutputStream.toByteArray());
		}
		catch (IOException ex)
		{
			// the word is not sent
		}
		finally
		{
			try
			{
				output.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			try
			{
				byteArrayOutputStream.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public final void onTurnChanged() 
	{
	}

	/**
	 * Closes the connection and clears the shared client, so later sends need a new
	 * connectToServer.
	 */
	public final void onGameStopped() 
	{
		GameState.client.disconnect();
		GameState.client = null;
    }

	/**
	 * Sends type 16, which the receiving side handles as the word being withdrawn.
	 */
	public final void onWordWithdrawn(WordGame game) {
		byte[] msg = new byte[1];
		msg[0] = 16;
		GameState.client.send(msg);
	}
}
