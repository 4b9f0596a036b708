import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * Game screen and rules engine. gameState picks what paint draws and which keys act: 1 dealt, 2
 * choosing discards, 3 and 4 the play, 5 the cut, 6 to 8 counting hands and crib, 9 won during
 * play, 10 won by counting, 11 cut for first dealer, 12 undo refused, 13 wait, 14 intro, 15 last
 * message, 16 new game question, 17 save failed, 18 loading, 19 load, 20 save, 22 trial over.
 * Sides are "p" for the player and "c" for the phone.
 */
public class GameCanvas extends Canvas implements CommandListener, GameConstants {
	// Main class
	private final Cribbage cribbage;
	// Get display class
	private final Display display;
	// Status of game, "Trial over" once the trial has ended.
	private final String status;
	// MIDP commands.
	private Command exitCommand, newGameCommand, instructionsCommand, undoCommand = null, optionCommand = null, menuCommand = null, spareCommand = null;
	// Command that shows the last message again.
	protected Command lastMessageCommand = null;
	// MIDP commands to restart or resume a game.
	protected Command restartCommand, resumeCommand;
	// Deck of cards
	protected Deck deck;
	// Slots where player dealt cards are placed.
	protected int[][] topSlotPositions = new int[6][2], bottomSlotPositions = new int[6][2], upperSlots = new int[4][2], lowerSlots = new int[4][2];
	// Cards dealed.
	protected Vector hand = new Vector(6), pendingCards = new Vector(6), playerPlayed = new Vector(4), computerPlayed = new Vector(4), playerScoreHand = new Vector(4), computerScoreHand = new Vector(4), initialHand = new Vector(6), initialPending = new Vector(6), cribCards = new Vector(4), tablePile = new Vector(8), selectedIndices;
	// Commands other than exit are only handled while true.
	protected volatile boolean enabled = true;
	// Current card player has selected.
	private int cursor;
	// Which player goes first.
	protected boolean layoutFlipped;
	// Position of the cut card.
	protected int[][] cutPosition = new int[1][2];
	// Card cut for the current hand.
	protected Vector cutCard;
	// Current running total of cards
	protected int runningTotal;
	// Messages displayed in popup
	protected String messageLine1 = null, messageLine2 = null, messageSide = null, messageTitle = null, lastLine1 = null, lastLine2 = null, lastSide = null, lastTitle = null;
	// Scores
	protected int playerScore, computerScore;
	// State variables indicating if there are no more moves, game finished, or if player is awaiting move.
	protected boolean stalled, finished, awaitingPlayer, undoUsed = false;
	// Current turn and dealer sides.
	protected String turnSide = null, dealerSide = null;
	// Section on screen devoted to showing result and scoring.
	private String summaryLine1 = null, summaryLine2 = null, summaryLine3 = null, summaryLine4 = null, summaryLine5 = null;
	// Flags to control game logic
	boolean startPending = true, swapSides = false, needsCutDraw = true;
	// Cards to display in summary area.
	Vector summaryCards = new Vector(5);
	// Current points for each category.
	int fifteenPoints = 0, flushPoints = 0, nobsPoints = 0, pairPoints = 0, runPoints = 0;
	// Game state flags controlling what is drawn.
	protected int gameState = 1;
	// Player's cut card when choosing the first dealer.
	protected Vector playerCut;
	// Computer's cut card when choosing the first dealer.
	protected Vector computerCut;
	// Points scored during the last move, taken back on undo.
	protected int computerRoundScore = 0, playerRoundScore = 0;
	// Flags for undo support.
	private Vector undoPile = new Vector(4), savedTablePile = new Vector(8), savedComputerPlayed = new Vector(4), savedPlayerPlayed = new Vector(4);
	/**
	 * Dealer saved when a count closes, restored by Undo.
	 */
	private String savedDealer = null;
	/**
	 * State to return to after a popup or the menu. A non-zero playing state keeps the board drawn
	 * behind them.
	 */
	int savedState = 0;
	/**
	 * Counting state (6 to 8) whose points are already added, so a second paint of it adds none.
	 */
	private int countedState = 0;
	/**
	 * suspendDraw is true while the phone moves inside a key handler. showingResult blocks further
	 * play once a result is shown.
	 */
	boolean suspendDraw = false, showingResult = false;
	/**
	 * Winner of the last game, "p" or "c".
	 */
	String resultWinner = "c";
	/**
	 * Set while checkWin runs after the cut, so state 5 repaints do not score His Heels again.
	 */
	boolean scoringNow = false;
	// Extra commands for user interaction.
	Vector extraCommands = new Vector();
	// String used to show files loading
	public String loadingText = "";
	// Times used for examining elapsed time
	long startTime = 0;

	/**
	 * A "Trial over" status skips all setup and shows state 22, leaving the deck unset. Otherwise
	 * a dealer is cut and a hand dealt before the intro screen (14).
	 */
	public GameCanvas(Cribbage cribbage, Display display, String status) {
		this.display = display;
		this.cribbage = cribbage;
		this.status = status;
		// Show if user can play or not.
		if (status.compareTo("Trial over") != 0) {
			// Choose random dealer
			dealerSide = chooseDealer();
			// Reset all game settings.
			resetRound();

			// Initialize graphics settings.
			for (int i = 0; i < 6; i++) {
				// Top slots start at y 0, one card width (16) apart.
				topSlotPositions[i][0] = i * 16;
				topSlotPositions[i][1] = 0;
			}
			for (int i = 0; i < 6; i++) {
				// Bottom slots sit 31 px above the bottom edge, so on a 128 px screen y = 97.
				bottomSlotPositions[i][0] = i * 16;
				bottomSlotPositions[i][1] = getHeight() - 30 - 1;
			}
			// The cut card sits top right, 2 px from the edge.
			cutPosition[0][0] = getWidth() - 16 - 2;
			cutPosition[0][1] = 25;
			selectedIndices = new Vector(2);
			// Reset players cribbage scores.
			playerScore = 0;
			computerScore = 0;
			// Start with the intro screen.
			gameState = 14;
			return;
		}
		gameState = 22;
	}

	/**
	 * All game logic, including the phone's replies and their sleeps, runs here on the key event
	 * thread. One key press can therefore block for several seconds.
	 */
	protected final void keyPressed(final int keyCode) {
		// Any key leaves the dealt state and starts discard selection.
		if (gameState == 1) {
			gameState = 2;
		}
		if (keyCode == KEY_NUM2 || keyCode == UP || keyCode == -10 || keyCode == -1) {
			// Toggle the selection status of discard card.
			if (gameState == 2 && cursor != 0) {
				toggleSelection();
			}
			// If it is player turn, play the selected card.
			else if ((gameState == 3 || gameState == 4) && cursor != 0) {
				gameState = 4;
				if (awaitingPlayer) {
					awaitingPlayer = false;
					// Convert the 1-based cursor to the hand index.
					int real = cursor - 1;
					cursor = 0;
					// Try to play the selected card.
					boolean played = playCard(real);
					if (played) {
						// Each new player card starts a new undo step. From here undoPile collects
						// only the phone cards played in answer to it.
						undoPile.removeAllElements();
						undoUsed = false;
						turnSide = "p";
						// End the turn for player.
						endTurnIfPossible();
					}
					cursor = 0;
					// Let the computer answer.
					if (!finished && played && gameState > 2 && !showingResult) {
						// If player has no cards left, let computer keep going.
						if (hand.size() == 0) {
							// Loop until stalled.
							while (pendingCards.size() > 0 && gameState > 2 && !showingResult && gameState >= 3) {
								// suspendDraw stays true while the phone moves. The Undo command
								// spins until it is cleared, so it cannot run in the middle of a
								// phone move.
								suspendDraw = true;
								boolean phonePlayed = advanceTurn();
								suspendDraw = false;
								// It is the computer's turn now.
								if (phonePlayed) {
									turnSide = "c";
								}
								// Computer's turn.
								if (turnSide.compareTo("c") == 0) {
									continueRound();
								}
								// Player's turn.
								else {
									// End the player's turn.
									boolean goAwarded = endTurnIfPossible();
									if (goAwarded && !showingResult) {
										if (pendingCards.size() != 0 && gameState != 1) {
											// Computer plays its next card.
											suspendDraw = true;
											playNextPending();
											suspendDraw = false;
											// If endgame, finish the turn.
											if (pendingCards.size() == 0 && hand.size() == 0) {
												continueRound();
											}
										}
									}
								}
							}
						}
						// If player still has cards at hand, let computer play once.
						else {
							if (gameState > 2) {
								suspendDraw = true;
								boolean phonePlayed = advanceTurn();
								suspendDraw = false;
								if (phonePlayed) {
									turnSide = "c";
								}
								// Computer's turn.
								if (turnSide.compareTo("c") == 0) {
									continueRound();
								}
								// Player's turn again.
								else {
									boolean goAwarded = endTurnIfPossible();
									if (goAwarded && !showingResult) {
										if (pendingCards.size() != 0) {
											// Computer plays its next card.
											suspendDraw = true;
											playNextPending();
											suspendDraw = false;
											// If endgame, finish the turn.
											if (pendingCards.size() == 0 && hand.size() == 0) {
												continueRound();
											}
										}
									}
								}
							}
						}
					}
					// Once a result is showing, awaitingPlayer stays false and no further card can
					// be played.
					if (!showingResult) {
						// Allow player to play again.
						awaitingPlayer = true;
						// Move to counting if all cards are gone.
						if (pendingCards.size() == 0 && hand.size() == 0) {
							pause(1000);
							gameState = 6;
							if (undoCommand != null) {
								removeCommand(undoCommand);
								undoCommand = null;
							}
							if (lastMessageCommand != null) {
								removeCommand(lastMessageCommand);
								lastMessageCommand = null;
							}
							System.gc();
							repaint();
							serviceRepaints();
						}
					}
				} else {
					// If it is not the player's turn, display message.
					showMessage("Wait", "", "p");
				}
			}
		} else if (keyCode == KEY_NUM4 || keyCode == LEFT || keyCode == -13 || keyCode == -3) {
			// Move cursor to the previous card.
			if (gameState < 5 && hand.size() != 0) {
				// Left from the first card, or with nothing highlighted, wraps to the last card.
				// With four cards, 1 becomes 4.
				if (cursor != 0 && cursor != 1) {
					cursor--;
				} else {
					cursor = hand.size();
				}
				repaint();
			}
		} else if (keyCode == KEY_NUM6 || keyCode == RIGHT || keyCode == -12 || keyCode == -4) {
			// Move cursor to the next card.
			if (gameState < 5 && hand.size() != 0) {
				// Right from the last card wraps to the first, and from 0 it highlights card 1.
				if (cursor == hand.size()) {
					cursor = 1;
				} else {
					cursor++;
				}
				repaint();
			}
		} else if (keyCode == KEY_NUM8 || keyCode == DOWN || keyCode == -11 || keyCode == -2) {
			if (gameState == 2) {
				// The discard is made only when exactly two cards are selected.
				if (selectedIndices.size() == 2) {
					discardToCrib();
					// Computer chooses cards for discard.
					chooseDiscards();
					// The discard starts a new undo step, as a played card does in playCard.
					playerRoundScore = 0;
					computerRoundScore = 0;
					// State 5 shows the cut. The 3 s pause paints it, and that paint gives the
					// dealer 2 points when the cut is a jack.
					gameState = 5;
					pause(3000);
					boolean gameOver = false;
					// Check for winner.
					scoringNow = true;
					if (dealerSide.compareTo("p") == 0) {
						gameOver = checkWin(playerScore, "p");
					} else {
						gameOver = checkWin(computerScore, "c");
					}
					scoringNow = false;
					// If no winner yet, allow play to continue.
					if (!gameOver) {
						// Reset undo status.
						undoUsed = false;
						// Add undo command to MIDP.
						if (undoCommand == null) {
							undoCommand = new Command("Undo", Command.BACK, 2);
							addCommand(undoCommand);
						}
						// Start game.
						gameState = 3;
						// When the player deals, the phone leads the first card itself.
						if (dealerSide.compareTo("p") == 0) {
							pause(1500);
							gameState = 4;
							suspendDraw = true;
							playNextPending();
							suspendDraw = false;
							awaitingPlayer = true;
						}
						repaint();
						serviceRepaints();
					}
				}
			} else if (gameState == 4) {
				// Key 8 during the play means go. It counts only when no card in hand fits under
				// 31. Otherwise checkPlayable names a card that fits, and the player keeps the
				// turn.
				awaitingPlayer = false;
				// A "go" is only possible if the player has no playable card.
				if (!checkPlayable(8)) {
					// At 31, or once the phone has already been unable to play, the go is scored
					// for turnSide at once.
					if (finished || runningTotal == 31) {
						awardGo(turnSide);
						// Let the computer play its remaining card.
						if (pendingCards.size() != 0 && gameState != 1) {
							suspendDraw = true;
							playNextPending();
							suspendDraw = false;
						}
						awaitingPlayer = true;
					} else {
						// Otherwise the phone may still have cards that fit. The go is scored only
						// if it cannot play.
						stalled = true;
						boolean computer = false;
						// If computer has a move, keep playing.
						if (pendingCards.size() != 0 && gameState != 1) {
							suspendDraw = true;
							computer = playNextPending();
							suspendDraw = false;
						}
						// Give go if computer cannot play.
						if (!computer) {
							awardGo(turnSide);
						}
						// Continue playing for as long as pending cards.
						else if (gameState > 2) {
							if (pendingCards.size() != 0 && gameState != 1) {
								// Loop until stalled.
								while (pendingCards.size() > 0 && stalled && gameState > 2 && gameState != 1) {
									suspendDraw = true;
									boolean phonePlayed = advanceTurn();
									suspendDraw = false;
									// It is the computer's turn now.
									if (phonePlayed) {
										turnSide = "c";
									}
									// Computer's turn.
									if (turnSide.compareTo("c") == 0) {
										continueRound();
									} else {
										// End the player's turn.
										endTurnIfPossible();
									}
								}
							}
							// Otherwise finish the current turn.
							else {
								if (turnSide.compareTo("c") == 0) {
									continueRound();
								} else {
									endTurnIfPossible();
								}
							}
						}
					}
				} else {
					// Player has a move.
					awaitingPlayer = true;
				}
			} else if (gameState == 8) {
				// Start a new round.
				resetRound();
				repaint();
				serviceRepaints();
			} else if (gameState == 10 || gameState == 9) {
				// After a win (states 9 and 10) the scores are zeroed for a new game. The win
				// screens set dealerSide to the winner, and resetRound flips it, so the loser
				// deals first.
				gameState = 1;
				computerScore = 0;
				playerScore = 0;
				// Start a new game.
				resetRound();
				repaint();
				serviceRepaints();
			} else if (gameState == 11) {
				// Reset game.
				resetRound();
				startPending = false;
			}
			// Move to next scoring screen.
			else if (gameState >= 6 && gameState < 9) {
				// States 6 and 7 step to the next counting screen. State 8 is caught by the
				// earlier branch, which deals the next hand.
				gameState++;
				repaint();
				serviceRepaints();
			}
		}
	}

	/**
	 * Draws the screens that gameState and savedState call for. Several blocks can draw in one
	 * pass, so their order is the stacking order. Some states change game data here as well: 19
	 * loads, 20 saves, 11 cuts for dealer, 5 may score His Heels, and 6 to 8 add counted points.
	 */
	public final void paint(final Graphics g) {
		// Draw the cribbage game.
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0, 0, 0);
		g.setFont(smallFont);

		// Wipe screen.
		clearScreen(g);
		// Failed to save.
		if (gameState == 17) {
			g.drawString("Could not save", getWidth() / 2, 7, Graphics.HCENTER | Graphics.TOP);
			g.drawString("the game. Try", getWidth() / 2, 27, Graphics.HCENTER | Graphics.TOP);
			g.drawString("deleting messages", getWidth() / 2, 47, Graphics.HCENTER | Graphics.TOP);
			g.drawString("to fix problem.", getWidth() / 2, 67, Graphics.HCENTER | Graphics.TOP);
		}
		// Loading text.
		if (gameState == 18) {
			g.drawString(loadingText + "...", 0, 0, Graphics.LEFT | Graphics.TOP);
		}
		// Load saved game.
		if (gameState == 19) {
			// The load runs inside paint. A failed load falls back to the cut for a new game.
			try {
				cribbage.loadGame();
				// A saved counting screen already holds its points in the loaded scores.
				countedState = gameState;
			} catch (final Exception e) {
				System.out.println(e.toString());
				gameState = 11;
			}
		}
		// Saving game.
		if (gameState == 20) {
			// savedState is restored before saving, so the stored game keeps the screen that was
			// in use, not state 20.
			try {
				gameState = savedState;
				cribbage.saveGame();
				Cribbage.closeRecordStore();
			} catch (final RecordStoreException e) {
			} catch (final Exception e) {
				// Probably not able to save game anymore.
				cribbage.pauseBeforeRedraw("");
			}
		}
		// Draw game intro.
		if (gameState == 14) {
			g.setFont(largeBoldFont);
			g.drawString("Cribbage", getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
			// Draw icon
			drawIcon(g, "/test4.png", Graphics.LEFT, 28, 30, 0, 0, 72, 25);
			g.drawString("By Sample", getWidth() / 2, 55, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Software Co", getWidth() / 2, 74, Graphics.HCENTER | Graphics.TOP);
		}
		// Drawn trial over screen.
		if (gameState == 22) {
			g.drawString("Trial period", getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
			g.drawString("is over.", getWidth() / 2, 20, Graphics.HCENTER | Graphics.TOP);
		}
		// Displayed while the player chooses discards.
		if ((gameState == 1 || savedState == 1) && gameState < 16) {
			// The winner line shows for one paint only, after which the discard help returns. The
			// same help also shows behind popups while savedState is 1.
			if (showingResult) {
				if (resultWinner.compareTo("p") == 0) {
					g.drawString("You won so phone", 2, 26, Graphics.LEFT | Graphics.TOP);
					g.drawString("owns first \"crib\".", 2, 40, Graphics.LEFT | Graphics.TOP);
				} else {
					g.drawString("Phone won so you", 2, 26, Graphics.LEFT | Graphics.TOP);
					g.drawString("own first \"crib\".", 2, 40, Graphics.LEFT | Graphics.TOP);
				}
				showingResult = false;
			} else {
				// Draw explanation of discarding.
				g.drawString("Select for discard", 2, 26, Graphics.LEFT | Graphics.TOP);
				g.drawString("using 2, 4, 6, 8.", 2, 40, Graphics.LEFT | Graphics.TOP);
			}
		}
		// Show either that player or computer goes first.
		if (gameState == 3) {
			if (dealerSide.compareTo("c") == 0) {
				g.drawString("You go first.", 2, 26, Graphics.LEFT | Graphics.TOP);
				g.drawString("Select a card.", 2, 40, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawString("Phone goes first.", 2, 33, Graphics.LEFT | Graphics.TOP);
			}
		}
		// Draw summary of game.
		if (gameState == 9) {
			// Store variables used to draw popup in once location.
			String winnerName = "";
			String loserName = "";
			String loserWas = "";
			int winnerScore = 0;
			int loserScore = 0;
			boolean skunked = false;
			showingResult = true;
			// Remove undo command.
			if (undoCommand != null) {
				removeCommand(undoCommand);
				undoCommand = null;
			}
			// Determine which player won.
			if (resultWinner.compareTo("p") == 0) {
				winnerName = "You";
				loserName = "Phone";
				loserWas = "was";
				winnerScore = playerScore;
				loserScore = computerScore;
				// The winner is set as dealer because resetRound flips dealerSide, which hands the
				// first deal of the next game to the loser.
				dealerSide = "p";
				// Check skunking.
				if (computerScore < 91) {
					skunked = true;
				}
			} else {
				winnerName = "Phone";
				loserName = "You";
				loserWas = "were";
				winnerScore = computerScore;
				loserScore = playerScore;
				dealerSide = "c";
				// Check skunking.
				if (playerScore < 91) {
					skunked = true;
				}
			}
			// Draw message, with icon explanation.
			if (!skunked) {
				g.drawString(winnerName + " won!", getWidth() / 2, 7, Graphics.HCENTER | Graphics.TOP);
				g.drawString("With score: " + winnerScore + ".", getWidth() / 2, 27, Graphics.HCENTER | Graphics.TOP);
				drawIcon(g, "/test4.png", Graphics.LEFT, 14, 67, 72, 0, 4, 7);
				g.drawString(loserName + " lost with " + loserScore + ".", getWidth() / 2, 47, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Press 8 to restart", 20, 67, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawString(winnerName + " won! With score: ", getWidth() / 2 + 2, 7, Graphics.HCENTER | Graphics.TOP);
				g.drawString(winnerScore + ". " + loserName + " lost with", getWidth() / 2, 27, Graphics.HCENTER | Graphics.TOP);
				g.drawString(loserScore + " and " + loserWas + " skunked.", getWidth() / 2, 47, Graphics.HCENTER | Graphics.TOP);
				drawIcon(g, "/test4.png", Graphics.LEFT, 14, 67, 72, 0, 4, 7);
				g.drawString("Press 8 to restart.", 20, 67, Graphics.LEFT | Graphics.TOP);
			}
		}
		// Draw the cut drawing used to determine starting dealer.
		if (gameState == 11) {
			// Allow player to cut a card.
			if (needsCutDraw) {
				// One cut per visit to this screen. New game, Restart and Resume set needsCutDraw
				// again.
				needsCutDraw = false;
				dealerSide = chooseDealer();
			}
			// Draw the Player cut card.
			g.drawString("Your", 2, 2, Graphics.LEFT | Graphics.TOP);
			g.drawString("cut:", 2, 14, Graphics.LEFT | Graphics.TOP);
			int[][] position = new int[1][2];
			position[0][0] = 30;
			position[0][1] = 2;
			drawCard(g, position, 0, playerCut);
			// Draw the Computer cut card.
			g.drawString("Phone", getWidth() - 55, 2, Graphics.LEFT | Graphics.TOP);
			g.drawString("cut:", getWidth() - 55, 14, Graphics.LEFT | Graphics.TOP);
			int[][] secondPosition = new int[1][2];
			secondPosition[0][0] = getWidth() - 19;
			secondPosition[0][1] = 2;
			// Display computer cut card.
			drawCard(g, secondPosition, 0, computerCut);
			// Draw the who owns message.
			String dealer = null;
			String after = null;
			// dealerSide still holds chooseDealer's result, which resetRound will flip. "p" means
			// the phone's cut was lower, so the phone deals.
			if (dealerSide.compareTo("p") == 0) {
				dealer = "Phone";
				after = "phone owns";
			} else {
				dealer = "Your";
				after = "you own";
			}
			g.drawString(dealer + " card is lower,", getWidth() / 2, 45, Graphics.HCENTER | Graphics.TOP);
			g.drawString(after + " first crib.", getWidth() / 2, 57, Graphics.HCENTER | Graphics.TOP);
			// Draw icon used for Ok.
			drawIcon(g, "/test4.png", Graphics.LEFT, 20, 75, 72, 0, 4, 7);
			// Move to next state.
			g.drawString("Press 8 to start", 30, 75, Graphics.LEFT | Graphics.TOP);
		}
		// Draw the cut card for the hand.
		if (gameState == 5) {
			String cutLabel = deck.getLabel(cutCard);
			String dealerName = null;
			String cutterName = null;
			String cutWord = null;
			String scoreWord = null;
			if (dealerSide.compareTo("c") == 0) {
				dealerName = "Phone";
				cutterName = "You";
				cutWord = "cut";
				scoreWord = "scores";
			} else {
				dealerName = "You";
				cutterName = "Phone";
				cutWord = "cuts";
				scoreWord = "score";
			}
			// Check cut for his heels.
			if (cutLabel.compareTo("J") == 0) {
				// Award points for jack cut.
				if (!scoringNow) {
					if (dealerSide.compareTo("c") == 0) {
						computerScore += 2;
						computerRoundScore += 2;
					} else {
						playerScore += 2;
						playerRoundScore += 2;
					}
				}
				// Draw message of his heels.
				g.drawString("His Heels! " + cutterName + " cut a", 2, 26, Graphics.LEFT | Graphics.TOP);
				g.drawString("Jack. " + dealerName + " " + scoreWord + " 2.", 2, 40, Graphics.LEFT | Graphics.TOP);
			} else {
				// Draw cut card from table.
				g.drawString(cutterName + " " + cutWord + ".", 2, 26, Graphics.LEFT | Graphics.TOP);
				g.drawString("Result: " + cutLabel + " " + deck.getSuitName(cutCard) + ".", 2, 38, Graphics.LEFT | Graphics.TOP);
			}
		}
		// Asked if user wants to start a new game or not.
		if (gameState == 16) {
			g.drawString("Do you want to", getWidth() / 2, 7, Graphics.HCENTER | Graphics.TOP);
			g.drawString("start a new game?", getWidth() / 2, 27, Graphics.HCENTER | Graphics.TOP);
			g.drawString("If you do,", getWidth() / 2, 67, Graphics.HCENTER | Graphics.TOP);
			g.drawString("your current game", getWidth() / 2, 87, Graphics.HCENTER | Graphics.TOP);
			g.drawString("will be lost.", getWidth() / 2, 107, Graphics.HCENTER | Graphics.TOP);
		}
		// Draw the first hand counted.
		if (gameState == 6) {
			// The non-dealer's hand is counted first (6), then the dealer's (7), then the crib
			// (8), which belongs to the dealer.
			if (dealerSide.compareTo("p") != 0) {
				drawHandAndScore(playerScoreHand, cutCard, "p", g);
			} else {
				drawHandAndScore(computerScoreHand, cutCard, "c", g);
			}
		}
		// Draw the dealer's hand.
		if (gameState == 7) {
			if (dealerSide.compareTo("p") != 0) {
				drawHandAndScore(computerScoreHand, cutCard, "c", g);
			} else {
				drawHandAndScore(playerScoreHand, cutCard, "p", g);
			}
		}
		// Draw crib points.
		if (gameState == 8) {
			if (dealerSide.compareTo("p") == 0) {
				drawHandAndScore(cribCards, cutCard, "playersCrib", g);
			} else {
				drawHandAndScore(cribCards, cutCard, "computersCrib", g);
			}
		}
		// Constructing summary screen.
		if (gameState == 10) {
			clearScreen(g);
			if (dealerSide.compareTo("p") == 0) {
				drawSummary(g, summaryCards, summaryLine1, summaryLine2, summaryLine3, summaryLine4);
			} else {
				drawSummary(g, summaryCards, summaryLine1, summaryLine2, summaryLine3, summaryLine4);
			}
		}
		// Draw hands and play area
		if (gameState != 14 && gameState < 16 && (gameState < 6 || gameState > 11 || savedState != 0 && (savedState < 6 || savedState > 11))) {
			// Draw slots for the computer cards.
			for (int i = 0; i < pendingCards.size(); i++) {
				drawSlot(topSlotPositions, i, g);
			}
			// Draw the cards player holds.
			for (int i = 0; i < hand.size(); i++) {
				Vector card = (Vector) hand.elementAt(i);
				drawCard(g, bottomSlotPositions, i, card);
			}
			int computerPosition = 0;
			int playerPosition = 0;
			// Draw the current cards on table.
			int max = 0;
			if (computerPlayed.size() > playerPlayed.size()) {
				max = computerPlayed.size();
			} else {
				max = playerPlayed.size();
			}
			// Played cards are drawn in turn order. layoutFlipped means the player led this count,
			// so the player's card of each pair is drawn first.
			for (int i = 0; i < max; i++) {
				if (layoutFlipped) {
					// Draw player cards.
					if (i < playerPlayed.size()) {
						playerPosition = drawPlayerPlayedCard(g, i, playerPosition);
					}
					// Draw computer cards.
					if (i < computerPlayed.size()) {
						computerPosition = drawComputerPlayedCard(g, i, computerPosition);
					}
				} else {
					// Draw computer cards.
					if (i < computerPlayed.size()) {
						computerPosition = drawComputerPlayedCard(g, i, computerPosition);
					}
					// Draw player cards.
					if (i < playerPlayed.size()) {
						playerPosition = drawPlayerPlayedCard(g, i, playerPosition);
					}
				}
			}
			// Draw selection card on play area.
			if (cursor != 0) {
				// The highlighted card is drawn again in inverted colours over its slot.
				drawBottomCard(g, (Vector) hand.elementAt(cursor - 1), cursor - 1);
			}
			// Display selected cards that are saved for crib.
			if (selectedIndices != null) {
				for (int i = 0; i < selectedIndices.size(); i++) {
					// selectedIndices holds 0-based hand positions as Integer objects. A star is
					// drawn above each selected card.
					int slot = Integer.parseInt(selectedIndices.elementAt(i).toString());
					g.setFont(largeBoldFont);
					g.drawString("*", bottomSlotPositions[slot][0] + 5 - 3, bottomSlotPositions[slot][1] - 16, Graphics.LEFT | Graphics.TOP);
					g.setFont(smallFont);
				}
			}
			// Draw the table cut card.
			if (gameState != 1 && gameState != 2 && savedState != 1 && gameState != 5) {
				drawCard(g, cutPosition, 0, cutCard);
			}
			// Display player and computer scores.
			String pad = "";
			// Leading spaces roughly right-align the scores: 7 gets four spaces, 42 gets two, 121
			// none.
			if (computerScore < 10) {
				pad = "    ";
			} else if (computerScore < 100) {
				pad = "  ";
			} else {
				pad = "";
			}
			String pad2 = "";
			if (playerScore < 10) {
				pad2 = "    ";
			} else if (playerScore < 100) {
				pad2 = "  ";
			} else {
				pad2 = "";
			}
			int startX = 0;
			String d = "Deal";
			// Four or fewer cards in hand means the play has begun, and the dealer label then sits
			// 28 px left of the scores (width - 50). With six cards the label takes the score's
			// place, so the dealer's score moves 16 px toward the centre.
			if (hand.size() <= 4) {
				startX = getWidth() - 50;
				g.drawString(pad + computerScore, getWidth() - 22, 0, Graphics.LEFT | Graphics.TOP);
				g.drawString(pad2 + playerScore, getWidth() - 22, getHeight() - 14, Graphics.LEFT | Graphics.TOP);
				// Display the current running point total.
				if (runningTotal > 0) {
					drawRunningTotal(g, startX);
				}
			} else {
				startX = getWidth() - 22;
				// Leave room for the dealer label.
				if (dealerSide.compareTo("p") == 0) {
					g.drawString(pad + computerScore, getWidth() - 22, 0, Graphics.LEFT | Graphics.TOP);
					g.drawString(pad2 + playerScore, getWidth() - 22, getHeight() - 14 - 16, Graphics.LEFT | Graphics.TOP);
				} else {
					g.drawString(pad + computerScore, getWidth() - 22, 16, Graphics.LEFT | Graphics.TOP);
					g.drawString(pad2 + playerScore, getWidth() - 22, getHeight() - 14, Graphics.LEFT | Graphics.TOP);
				}
			}
			// Show who deals.
			if (dealerSide.compareTo("p") == 0) {
				// Draw the dealer icon beside player score.
				drawIcon(g, "/test4.png", Graphics.LEFT, startX - 5, getHeight() - 14, 72, 7, 4, 7);
				g.drawString(d, startX, getHeight() - 14, Graphics.LEFT | Graphics.TOP);
			} else if (tablePile.size() < 8 && (tablePile.size() != 7 || computerPlayed.size() != 4)) {
				// Draw the dealer icon beside computer score.
				drawIcon(g, "/test4.png", Graphics.LEFT, startX - 5, 0, 72, 7, 4, 7);
				g.drawString(d, startX, 0, Graphics.LEFT | Graphics.TOP);
			}
		}
		// Draw the display message popup.
		if (gameState == 4) {
			// A queued popup is drawn once and then cleared, so the next repaint removes it.
			if (messageLine1 != null) {
				if (messageTitle == null) {
					messageTitle = "Info";
				}
				drawMessageBox(g, messageLine1, messageLine2, messageSide, messageTitle);
				messageLine1 = null;
				messageLine2 = null;
				messageSide = null;
				messageTitle = null;
			}
		}
		// Draw undo occurred popup.
		if (gameState == 12) {
			drawMessageBox(g, "One undo", "per move.", "p", "Info");
		}
		// Wait popup.
		if (gameState == 13) {
			drawMessageBox(g, "Wait.", "", "p", "Info");
		}
		// Last message popup.
		if (gameState == 15) {
			drawMessageBox(g, lastLine1, lastLine2, lastSide, lastTitle);
		}
	}

	/**
	 * Outlines a 16 x 6 slot at array[i].
	 */
	public final void drawSlot(final int[][] array, final int i, final Graphics g) {
		// Draw each segment.
		g.drawLine(array[i][0], array[i][1], array[i][0] + 16, array[i][1]);
		g.drawLine(array[i][0], array[i][1] + 6, array[i][0] + 16, array[i][1] + 6);
		g.drawLine(array[i][0], array[i][1], array[i][0], array[i][1] + 6);
		g.drawLine(array[i][0] + 16, array[i][1], array[i][0] + 16, array[i][1] + 6);
	}

	/**
	 * Draws a 16 x 30 face-up card at array[i], with the label at the top and the suit image at y
	 * + 18.
	 */
	public final void drawCard(final Graphics g, final int[][] array, final int i, final Vector card) {
		// Draw card body.
		g.setColor(255, 255, 255);
		g.fillRect(array[i][0], array[i][1], 16, 30);
		g.setColor(0, 0, 0);
		int start = 0;
		// For 10s make the numbers uniform.
		if (deck.getLabel(card).compareTo("10") == 0) {
			start = 1;
		} else {
			start = 6;
		}
		g.drawString(deck.getLabel(card), start + array[i][0], 3 + array[i][1], Graphics.LEFT | Graphics.TOP);
		g.drawImage(deck.getSuitImage(card), array[i][0] + 3, array[i][1] + 18, Graphics.LEFT | Graphics.TOP);
		// Draw outline of card.
		g.drawLine(array[i][0], array[i][1], array[i][0] + 16, array[i][1]);
		g.drawLine(array[i][0], array[i][1] + 30, array[i][0] + 16, array[i][1] + 30);
		g.drawLine(array[i][0], array[i][1], array[i][0], array[i][1] + 30);
		g.drawLine(array[i][0] + 16, array[i][1], array[i][0] + 16, array[i][1] + 30);
	}

	public final void redrawCard(final int[][] array, final int i, final Graphics g, final Vector card) {
		// Erase card being moved.
		g.setColor(255, 255, 255);
		if (array[i][0] > 0) {
			if (array[i][1] == 26) {
				g.fillRect(array[i][0], array[i][1], 4, 13);
			} else {
				g.fillRect(array[i][0], 26, 4, 13);
			}
		}
		g.setColor(0, 0, 0);
		drawCard(g, array, i, card);
	}

	/**
	 * Draws the highlighted card inverted over bottom slot i. The suit icon is cut from the sprite
	 * sheet at the position held in the suit's elements 3 and 4. If that lookup throws a
	 * NullPointerException, the icon is left out.
	 */
	public final void drawBottomCard(final Graphics g, final Vector card, final int i) {
		// Draw card selection.
		g.setColor(0, 0, 0);
		g.fillRect(bottomSlotPositions[i][0], bottomSlotPositions[i][1], 16, 30);
		g.setColor(254, 254, 254);
		int start = 0;
		// For 10s make the numbers uniform.
		if (deck.getLabel(card).compareTo("10") == 0) {
			start = 1;
		} else {
			start = 6;
		}
		g.drawString(deck.getLabel(card), start + bottomSlotPositions[i][0], 3 + bottomSlotPositions[i][1], Graphics.LEFT | Graphics.TOP);
		try {
			Vector suit = deck.suitByName(deck.getSuitName(card));
			drawIcon(g, "/test4.png", Graphics.LEFT, bottomSlotPositions[i][0] + 3, bottomSlotPositions[i][1] + 18, Integer.parseInt(suit.elementAt(3).toString()), Integer.parseInt(suit.elementAt(4).toString()), 11, 10);
		} catch (final NullPointerException ex) {
		}
		g.setColor(0, 0, 0);
	}

	/**
	 * Starts a new hand: a fresh deck, cleared piles, no Undo or Last message commands, a dealer
	 * change, six cards to each side and the cut. Both branches below flip dealerSide, so callers
	 * leave it holding the side that should not deal. swapSides is only cleared.
	 */
	public final void resetRound() {
		deck = new Deck();
		// Reset cursor.
		cursor = 0;
		// Reset card count.
		runningTotal = 0;
		// Reset go and finish flags.
		stalled = false;
		finished = false;
		undoUsed = false;
		// Reset game state.
		gameState = 1;
		countedState = 0;
		// Vectors holding played and selected cards.
		if (selectedIndices != null) {
			selectedIndices.removeAllElements();
		}
		if (hand != null) {
			hand.removeAllElements();
		}
		if (pendingCards != null) {
			pendingCards.removeAllElements();
		}
		if (playerPlayed != null) {
			playerPlayed.removeAllElements();
		}
		if (computerPlayed != null) {
			computerPlayed.removeAllElements();
		}
		if (tablePile != null) {
			tablePile.removeAllElements();
		}
		if (playerScoreHand != null) {
			playerScoreHand.removeAllElements();
		}
		if (computerScoreHand != null) {
			computerScoreHand.removeAllElements();
		}
		if (initialHand != null) {
			initialHand.removeAllElements();
		}
		if (initialPending != null) {
			initialPending.removeAllElements();
		}
		if (cribCards != null) {
			cribCards.removeAllElements();
		}
		if (undoCommand != null) {
			removeCommand(undoCommand);
			undoCommand = null;
		}
		if (lastMessageCommand != null) {
			removeCommand(lastMessageCommand);
			lastMessageCommand = null;
		}
		// Switch dealer.
		if (swapSides) {
			if (dealerSide.compareTo("p") == 0) {
				dealerSide = "c";
				awaitingPlayer = true;
				layoutFlipped = true;
			} else {
				dealerSide = "p";
				awaitingPlayer = false;
				layoutFlipped = false;
			}
			swapSides = false;
		} else if (dealerSide.compareTo("p") == 0) {
			awaitingPlayer = true;
			layoutFlipped = true;
			dealerSide = "c";
		} else {
			awaitingPlayer = false;
			layoutFlipped = false;
			dealerSide = "p";
		}
		// Transfer cards from deck to hand.
		for (int i = 0; i < 6; i++) {
			Vector card = deck.nextCard();
			hand.addElement(card);
			initialHand.addElement(card);
			Vector pendingCard = deck.nextCard();
			pendingCards.addElement(pendingCard);
			initialPending.addElement(pendingCard);
		}
		// Sort the cards.
		hand = deck.sortCards(hand);
		// The cut comes off the same deck after the twelve dealt cards.
		cutCard = deck.nextCard();
		int firstX = 0;
		int secondX = 0;
		if (dealerSide.compareTo("p") == 0) {
			firstX = 11;
		} else {
			secondX = 11;
		}
		// Build position matrix.
		for (int i = 0; i < 4; i++) {
			lowerSlots[i][0] = i * 11 * 2 + firstX;
			lowerSlots[i][1] = 26;
		}
		for (int i = 0; i < 4; i++) {
			upperSlots[i][0] = i * 11 * 2 + secondX;
			upperSlots[i][1] = 16;
		}
		repaint();
	}

	public final void clearScreen(final Graphics g) {
		// Draw a background over entire screen.
		final int width = getWidth();
		final int height = getHeight();
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, width, height);
		g.setColor(0, 0, 0);
	}

	/**
	 * Plays hand card i (0-based) if it keeps the count at 31 or less, and returns whether it did.
	 * A refused card stays in hand. If no card fits at all, the player is told to press 8.
	 */
	private boolean playCard(final int i) {
		Vector c = (Vector) hand.elementAt(i);
		boolean success = fitsTotal(c);
		if (success) {
			// Reset round points for player and computer.
			playerRoundScore = 0;
			computerRoundScore = 0;
			// Have player take turn.
			playerPlayed.addElement(hand.elementAt(i));
			tablePile.addElement(hand.elementAt(i));
			hand.removeElementAt(i);
			// Update the running total.
			runningTotal += deck.getValue(c);
			repaint();
			serviceRepaints();
			scorePlay("p");
			addUndoCommand();
		} else if (!checkPlayable(2)) {
			// Player has no card he can play.
			stalled = true;
			messageLine1 = "Press 8";
			messageLine2 = "no move.";
			showMessage(messageLine1, messageLine2, "p");
		}
		cursor = 0;
		return success;
	}

	private boolean fitsTotal(final Vector c) {
		// Check if the card keeps the total at 31 or below.
		if (runningTotal + deck.getValue(c) <= 31) {
			return true;
		}
		return false;
	}

	/**
	 * Scores the card just played against the count and the table pile, in the order fifteen,
	 * pair, run. Each step may show a popup and end the game through checkWin. The return value is
	 * always 0.
	 */
	private int scorePlay(final String player) {
		// Check fifteen.
		scoreFifteen(this, runningTotal, player);
		// Check pairs.
		scorePairs(this, player, tablePile);
		// Check runs.
		scoreRuns(this, player, tablePile);
		return 0;
	}

	// Lets the computer play; stops when it can no longer play.
	private boolean advanceTurn() {
		if (gameState < 3) {
			return false;
		}
		// advanceTurn returns true when the phone played a card. When it could not, finished is
		// set so the count can be closed with a go.
		boolean played = playNextPending();
		if (!stalled && hand.size() != 0 || !played || gameState >= 3) {
			if (!played) {
				finished = true;
			}
			return played;
		}
		while (!finished && gameState > 2) {
			if (!playNextPending()) {
				finished = true;
			}
		}
		return true;
	}

	// Plays the computer's next card; returns false if it has none to play.
	private boolean playNextPending() {
		int size = pendingCards.size();
		if (size == 0) {
			return false;
		}
		int choice;
		// The lead, the reply to a single card and later plays use different choosers. Each
		// returns an index into pendingCards, or 4 for none.
		if (tablePile.size() == 0) {
			choice = chooseLeadCard();
		} else if (tablePile.size() == 1) {
			choice = chooseSecondCard();
		} else {
			choice = choosePeggingCard(runningTotal);
		}
		// 4 means no card was found.
		if (choice != 4) {
			try {
				// A half-second delay so each phone card is seen before the next step.
				Thread.sleep(500);
			} catch (final InterruptedException ex) {
			}
			Vector card = (Vector) pendingCards.elementAt(choice);
			// undoPile lists the phone cards played since the player's last card. Undo returns
			// them to pendingCards.
			undoPile.addElement(card);
			runningTotal += deck.getValue(card);
			computerPlayed.addElement(pendingCards.elementAt(choice));
			tablePile.addElement(pendingCards.elementAt(choice));
			pendingCards.removeElementAt(choice);
			repaint();
			serviceRepaints();
			scorePlay("c");
			return true;
		}
		// The phone says it cannot play only while the player still holds cards and the count is
		// under 31.
		if (!stalled && runningTotal != 31 && hand.size() != 0) {
			if (pendingCards.size() > 0) {
				messageLine1 = "Phone can't";
				messageLine2 = "Go.";
				showMessage(messageLine1, messageLine2, "c");
			}
			finished = true;
		}
		return false;
	}

	// Tells the player if he still has a playable card.
	private boolean checkPlayable(final int reason) {
		// 88 marks that no card fits. It lies outside every hand index.
		int found = 88;
		for (int i = 0; i < hand.size(); i++) {
			Vector card = (Vector) hand.elementAt(i);
			if (runningTotal + deck.getValue(card) <= 31) {
				found = i;
				break;
			}
		}
		// A card that fits is named in a popup, so pressing 8 with a legal move tells the player
		// which card to play.
		if (found != 88) {
			Vector card = (Vector) hand.elementAt(found);
			messageLine1 = "You can";
			messageLine2 = "play " + deck.getLabel(card);
			showMessage(messageLine1, messageLine2, "p");
			return true;
		}
		stalled = true;
		// reason 2, from playCard, skips the Go popup.
		if (!finished && pendingCards.size() > 0 && reason != 2) {
			messageLine1 = "Go!";
			messageLine2 = "";
			showMessage(messageLine1, messageLine2, "p");
		}
		return false;
	}

	// Awards the go (or 31) and clears the table for the next count.
	private void awardGo(final String side) {
		int points;
		String unit;
		// A count ending at exactly 31 scores 2, and any other go scores 1.
		if (runningTotal == 31) {
			points = 2;
			unit = "points";
		} else {
			points = 1;
			unit = "point";
		}
		if (side.compareTo("p") == 0) {
			playerScore += points;
			playerRoundScore += points;
		} else {
			computerScore += points;
			computerRoundScore += points;
		}
		messageLine1 = "Go!";
		messageLine2 = points + " " + unit;
		showScoreMessage(null, messageLine1, messageLine2, side);
		boolean won;
		if (side.compareTo("p") == 0) {
			won = checkWin(playerScore, "p");
		} else {
			won = checkWin(computerScore, "c");
		}
		// On a win gameState is already 9, and the table is left as it stands.
		if (!won) {
			gameState = 4;
			if (gameState > 2) {
				runningTotal = 0;
				stalled = false;
				finished = false;
				int firstX = 0;
				int secondX = 0;
				// With cards left, the finished count is copied into the saved piles, which Undo
				// uses to restore it, and the table is cleared.
				if (hand.size() > 0 || pendingCards.size() > 0) {
					// Save the table for undo.
					if (playerPlayed != null) {
						if (savedPlayerPlayed != null) {
							savedPlayerPlayed.removeAllElements();
						}
						for (int i = 0; i < playerPlayed.size(); i++) {
							savedPlayerPlayed.addElement(playerPlayed.elementAt(i));
						}
						playerPlayed.removeAllElements();
					}
					if (computerPlayed != null) {
						if (savedComputerPlayed != null) {
							savedComputerPlayed.removeAllElements();
						}
						for (int i = 0; i < computerPlayed.size(); i++) {
							savedComputerPlayed.addElement(computerPlayed.elementAt(i));
						}
						computerPlayed.removeAllElements();
					}
					// After the player's go the phone leads the next count, and after the phone's
					// go the player leads. If the leader has no cards left, the other side's row
					// is laid out first.
					if (side.compareTo("p") == 0) {
						firstX = 11;
						awaitingPlayer = false;
						if (pendingCards.size() != 0) {
							layoutFlipped = false;
						} else {
							layoutFlipped = true;
						}
					} else {
						awaitingPlayer = true;
						secondX = 11;
						if (hand.size() != 0) {
							layoutFlipped = true;
						} else {
							layoutFlipped = false;
						}
					}
					for (int i = 0; i < 4; i++) {
						lowerSlots[i][0] = i * 11 * 2 + firstX;
						lowerSlots[i][1] = 26;
					}
					for (int i = 0; i < 4; i++) {
						upperSlots[i][0] = i * 11 * 2 + secondX;
						upperSlots[i][1] = 16;
					}
					if (tablePile != null) {
						if (savedTablePile != null) {
							savedTablePile.removeAllElements();
						}
						for (int i = 0; i < tablePile.size(); i++) {
							savedTablePile.addElement(tablePile.elementAt(i));
						}
						tablePile.removeAllElements();
					}
				}
				// Undo restores dealerSide from savedDealer.
				savedDealer = dealerSide;
				repaint();
				serviceRepaints();
			}
		}
	}

	/**
	 * Toggles the highlighted card in or out of the discard selection, which holds at most two
	 * 0-based indices. A third card is ignored until one is deselected.
	 */
	public final void toggleSelection() {
		Integer index = new Integer(cursor - 1);
		if (selectedIndices.contains(index)) {
			selectedIndices.removeElement(index);
			repaint();
		} else if (selectedIndices.size() < 2) {
			selectedIndices.addElement(index);
			repaint();
		}
	}

	// Awards the go to the player when nobody can play on.
	private boolean endTurnIfPossible() {
		// While either side can still play, only a count of 31 is closed here. The method returns
		// true when awardGo ran.
		if (!finished && pendingCards.size() != 0 || hand.size() != 0 && !stalled) {
			if (runningTotal == 31) {
				awardGo("p");
				return true;
			}
			return false;
		}
		awardGo("p");
		return true;
	}

	/**
	 * The phone's counterpart of endTurnIfPossible. It closes the count with a go for the phone at
	 * 31 or when neither side can move, and otherwise only repaints.
	 */
	public final void continueRound() {
		if (gameState > 2) {
			if (!stalled && hand.size() != 0 || pendingCards.size() != 0 && !finished) {
				if (runningTotal == 31) {
					awardGo("c");
				} else {
					repaint();
					serviceRepaints();
				}
			} else {
				awardGo("c");
			}
		}
	}

	/**
	 * Moves the two selected cards to the crib and copies the four that remain into
	 * playerScoreHand for counting.
	 */
	public final void discardToCrib() {
		int first = Integer.parseInt(selectedIndices.elementAt(0).toString());
		int second = Integer.parseInt(selectedIndices.elementAt(1).toString());
		cribCards.addElement(hand.elementAt(first));
		cribCards.addElement(hand.elementAt(second));
		selectedIndices.removeAllElements();
		// Remove the higher index first.
		if (first > second) {
			// Removing the lower index first would shift the other one. With picks 1 and 4, card 4
			// goes first, then card 1.
			hand.removeElementAt(first);
			hand.removeElementAt(second);
		} else {
			hand.removeElementAt(second);
			hand.removeElementAt(first);
		}
		for (int i = 0; i < hand.size(); i++) {
			playerScoreHand.addElement(hand.elementAt(i));
		}
		cursor = 0;
	}

	/**
	 * Draws the player's i-th card of this count and returns its x. Cards that pair with a phone
	 * card interleave at i * 22, plus 11 when the phone led. Once the phone has no card to pair
	 * with, each further card goes 16 px right of the previous x.
	 */
	private int drawPlayerPlayedCard(final Graphics g, final int i, int x) {
		int offset = 0;
		if (!layoutFlipped) {
			offset = 11;
		}
		if (i > computerPlayed.size() - 1 && !layoutFlipped || i > computerPlayed.size() && layoutFlipped) {
			x += 16;
			int[][] position = new int[1][2];
			position[0][0] = x;
			position[0][1] = 26;
			redrawCard(position, 0, g, (Vector) playerPlayed.elementAt(i));
		} else {
			int[][] position = new int[1][2];
			position[0][0] = i * 11 * 2 + offset;
			position[0][1] = 26;
			x = i * 11 * 2 + offset;
			redrawCard(position, 0, g, (Vector) playerPlayed.elementAt(i));
		}
		return x;
	}

	/**
	 * Mirror of drawPlayerPlayedCard for the phone's row at y 16.
	 */
	private int drawComputerPlayedCard(final Graphics g, final int i, int x) {
		int offset = 0;
		if (layoutFlipped) {
			offset = 11;
		}
		if (i > playerPlayed.size() && !layoutFlipped || i > playerPlayed.size() - 1 && layoutFlipped) {
			x += 16;
			int[][] position = new int[1][2];
			position[0][0] = x;
			position[0][1] = 16;
			redrawCard(position, 0, g, (Vector) computerPlayed.elementAt(i));
		} else {
			int[][] position = new int[1][2];
			position[0][0] = i * 11 * 2 + offset;
			position[0][1] = 16;
			redrawCard(position, 0, g, (Vector) computerPlayed.elementAt(i));
			x = i * 11 * 2 + offset;
		}
		return x;
	}

	/**
	 * Draws the counted cards across the top and the non-zero categories below, in a 2 x 2 grid at
	 * (4,58), (4,72), (64,58), (64,72).
	 */
	protected final void drawScoreBreakdown(final Graphics g, final Vector cards, final String mode) {
		for (int i = 0; i < cards.size(); i++) {
			int[][] position = new int[1][2];
			position[0][0] = i * 16;
			position[0][1] = 0;
			drawCard(g, position, 0, (Vector) cards.elementAt(i));
		}
		int total = runPoints + flushPoints + pairPoints + nobsPoints + fifteenPoints;
		Vector lines = new Vector(5);
		if (runPoints != 0) {
			lines.addElement(new String[] { "Runs", runPoints + "" });
		}
		if (nobsPoints != 0) {
			lines.addElement(new String[] { "Nobs", nobsPoints + "" });
		}
		if (flushPoints != 0) {
			lines.addElement(new String[] { "Flush", flushPoints + "" });
		}
		if (fifteenPoints != 0) {
			lines.addElement(new String[] { "Fifteens", fifteenPoints + "" });
		}
		if (pairPoints != 0) {
			lines.addElement(new String[] { "Pairs", pairPoints + "" });
		}
		int[][] positions = new int[4][2];
		positions[0][0] = 4;
		positions[0][1] = 58;
		positions[1][0] = 4;
		positions[1][1] = 72;
		positions[2][0] = 64;
		positions[2][1] = 58;
		positions[3][0] = 64;
		positions[3][1] = 72;
		int[][] titlePosition = new int[1][2];
		titlePosition[0][0] = 4;
		titlePosition[0][1] = 40;
		String title = "";
		if (mode.compareTo("c") == 0) {
			title = "Phone hand";
		} else if (mode.compareTo("p") == 0) {
			title = "Your hand";
		} else if (mode.compareTo("playersCrib") == 0) {
			title = "Your \"crib\"";
		} else if (mode.compareTo("computersCrib") == 0) {
			title = "Phone \"crib\"";
		}
		g.drawString(title + " total: " + total, titlePosition[0][0], titlePosition[0][1], Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < lines.size(); i++) {
			String[] line = (String[]) lines.elementAt(i);
			g.drawString(line[0] + ": " + line[1], positions[i][0], positions[i][1], Graphics.LEFT | Graphics.TOP);
		}
		g.setFont(smallFont);
		drawIcon(g, "/test4.png", Graphics.LEFT, 85, 2, 72, 0, 4, 7);
		g.drawString("Key 8", 92, 2, Graphics.LEFT | Graphics.TOP);
		g.drawString("continue", 85, 16, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Final screen after a win by counting: the winning cards and up to four lines, where line4
	 * may be null.
	 */
	protected final void drawSummary(final Graphics g, final Vector cards, final String line1, final String line2, final String line3, final String line4) {
		for (int i = 0; i < cards.size(); i++) {
			int[][] position = new int[1][2];
			position[0][0] = i * 16;
			position[0][1] = 0;
			drawCard(g, position, 0, (Vector) cards.elementAt(i));
		}
		drawIcon(g, "/test4.png", Graphics.LEFT, 85, 2, 72, 0, 4, 7);
		g.drawString("Key 8", 92, 2, Graphics.LEFT | Graphics.TOP);
		g.drawString("continue", 85, 16, Graphics.LEFT | Graphics.TOP);
		g.drawString(line1, getWidth() / 2, 40, Graphics.HCENTER | Graphics.TOP);
		g.drawString(line2, getWidth() / 2, 54, Graphics.HCENTER | Graphics.TOP);
		g.drawString(line3, getWidth() / 2, 68, Graphics.HCENTER | Graphics.TOP);
		if (line4 != null) {
			g.drawString(line4, getWidth() / 2, 82, Graphics.HCENTER | Graphics.TOP);
		}
	}

	// Computer keeps the four cards rated best and discards the other two.
	private void chooseDiscards() {
		DecimalScore best = new DecimalScore(-10);
		Vector bestKeep = new Vector(4);
		Vector[] bestDiscard = new Vector[2];
		for (int i = 0; i < pendingCards.size(); i++) {
			for (int i1 = 1; i1 < pendingCards.size() && i1 != i; i1++) {
				for (int i2 = 2; i2 < pendingCards.size() && (i2 != i1 && i2 != i); i2++) {
					for (int i3 = 3; i3 < pendingCards.size() && (i3 != i2 && i3 != i1 && i3 != i); i3++) {
						Vector keep = new Vector(4);
						Vector[] discard = new Vector[2];
						int count = 0;
						for (int i5 = 0; i5 < pendingCards.size(); i5++) {
							if (i5 != i && i5 != i1 && i5 != i2 && i5 != i3) {
								discard[count++] = (Vector) pendingCards.elementAt(i5);
							}
						}
						keep.addElement(pendingCards.elementAt(i));
						keep.addElement(pendingCards.elementAt(i1));
						keep.addElement(pendingCards.elementAt(i2));
						keep.addElement(pendingCards.elementAt(i3));
						DecimalScore handScore = scoreHandTotal(keep);
						// The two discards are rated from a table. The rating counts for the phone
						// when it owns the crib and against it when the player does.
						DecimalScore cribScore = lookupRating(discard, dealerSide);
						DecimalScore total;
						if (dealerSide.compareTo("c") == 0) {
							total = handScore.add(cribScore);
						} else {
							total = handScore.subtract(cribScore);
						}
						if (total.isGreaterThan(best)) {
							best = total;
							bestKeep.removeAllElements();
							for (int i5 = 0; i5 < keep.size(); i5++) {
								bestKeep.addElement(keep.elementAt(i5));
							}
							for (int i5 = 0; i5 < discard.length; i5++) {
								bestDiscard[i5] = discard[i5];
							}
						}
					}
				}
			}
		}
		// pendingCards is rebuilt from the four kept cards, and computerScoreHand gets the same
		// four for counting.
		cribCards.addElement(bestDiscard[0]);
		cribCards.addElement(bestDiscard[1]);
		pendingCards.removeAllElements();
		for (int i = 0; i < bestKeep.size(); i++) {
			pendingCards.addElement(bestKeep.elementAt(i));
			computerScoreHand.addElement(pendingCards.elementAt(i));
		}
	}

	// Picks the computer's card once two or more cards are on the table; 4 if none fits.
	protected final int choosePeggingCard(final int total) {
		Vector playable = new Vector(4);
		for (int i = 0; i < pendingCards.size(); i++) {
			Vector card = (Vector) pendingCards.elementAt(i);
			if (deck.getValue(card) + total <= 31) {
				playable.addElement(card);
			}
		}
		// Preferences in order: a scoring card; a card from two cards summing to 21 - total, then
		// 26 - total, with the new count kept within 15 to 20; a safe card; the same two-card
		// rules without the range; a card not making 5, 10 or 21; else the first card that fits.
		// At a count of 8 the first two-card rule looks for a pair totalling 13.
		if (playable.size() > 0) {
			int choice = bestScoringCard(playable);
			if (choice == 4) {
				int need = 21 - total;
				if (need > 1) {
					choice = choosePairSum(playable, need, 10, 5, total, 15, 20);
				}
			}
			if (choice == 4) {
				int need = 26 - total;
				if (need > 1) {
					choice = choosePairSum(playable, need, 10, 5, total, 15, 20);
				}
			}
			if (choice == 4) {
				choice = chooseSafeCard(playable);
			}
			if (choice == 4) {
				choice = choosePairSum(playable, 21 - total, 10, 5, total, 0, 32);
			}
			if (choice == 4) {
				choice = choosePairSum(playable, 26 - total, 10, 5, total, 0, 32);
			}
			if (choice == 4) {
				choice = chooseAvoidingTotals(playable, new int[] { 5, 10, 21 }, total);
			}
			if (choice == 4) {
				choice = 0;
			}
			Vector chosen = (Vector) playable.elementAt(choice);
			// Find the chosen card in the computer's hand.
			int index = 0;
			for (int i = 0; i < pendingCards.size(); i++) {
				Vector card = (Vector) pendingCards.elementAt(i);
				if (deck.getRank(card) == deck.getRank(chosen) && deck.getSuitName(card).compareTo(deck.getSuitName(chosen)) == 0) {
					index = i;
				}
			}
			return index;
		}
		return 4;
	}

	// Picks the computer's lead card.
	protected final int chooseLeadCard() {
		// Tried in order: a card from two cards totalling 5; a 3 when a 9 is held; a 4 with a 7;
		// the highest pair below 5; one of three cards totalling 11, then 16; the highest card
		// below 5; the highest pair below 14 other than value 5 or 10; a 6 with a 9; a 7 or an 8
		// with a 6 or 9; else a high card not of value 5 or 10.
		int choice = chooseFromPairSum(pendingCards, 5);
		if (choice != 4) {
			return choice;
		}
		int[] nines = { 9 };
		choice = findRankWithCompanion(pendingCards, 3, nines);
		if (choice != 4) {
			return choice;
		}
		int[] sevens = { 7 };
		choice = findRankWithCompanion(pendingCards, 4, sevens);
		if (choice != 4) {
			return choice;
		}
		int[] none = new int[0];
		choice = findPairBelow(pendingCards, 5, none);
		if (choice != 4) {
			return choice;
		}
		choice = chooseFromTripleSum(pendingCards, 11, 4);
		if (choice != 4) {
			return choice;
		}
		choice = chooseFromTripleSum(pendingCards, 16, 4);
		if (choice != 4) {
			return choice;
		}
		choice = chooseLowCard(pendingCards);
		if (choice != 4) {
			return choice;
		}
		int[] fivesAndTens = { 5, 10 };
		choice = findPairBelow(pendingCards, 14, fivesAndTens);
		if (choice != 4) {
			return choice;
		}
		choice = findRankWithCompanion(pendingCards, 6, nines);
		if (choice != 4) {
			return choice;
		}
		int[] sixesAndNines = { 6, 9 };
		choice = findRankWithCompanion(pendingCards, 7, sixesAndNines);
		if (choice != 4) {
			return choice;
		}
		choice = findRankWithCompanion(pendingCards, 8, sixesAndNines);
		if (choice != 4) {
			return choice;
		}
		return highestCardExcluding(pendingCards, fivesAndTens);
	}

	// Picks the computer's card when one card is on the table.
	protected final int chooseSecondCard() {
		// Each chooser returns 4 for no choice, and the next one is tried.
		int choice = bestScoringCard(pendingCards);
		if (choice != 4) {
			return choice;
		}
		int need = 21 - runningTotal;
		int avoidValue = 10;
		choice = choosePairSum(pendingCards, need, avoidValue, 5, runningTotal, 15, 20);
		if (choice != 4) {
			return choice;
		}
		choice = chooseSafeCard(pendingCards);
		if (choice != 4) {
			return choice;
		}
		choice = choosePairSum(pendingCards, need, avoidValue, 5, runningTotal, 0, 31);
		if (choice != 4) {
			return choice;
		}
		choice = chooseAvoidingFifteen(pendingCards);
		if (choice != 4) {
			return choice;
		}
		return 4;
	}

	// Picks the card that scores the most points now.
	protected final int bestScoringCard(final Vector cards) {
		// 4 means none. A card is chosen only if it scores, a tie goes to the card making fifteen,
		// and reaching 31 adds 2.
		int best = 4;
		int bestPoints = 0;
		for (int i = 0; i < cards.size(); i++) {
			Vector card = (Vector) cards.elementAt(i);
			if (deck.getValue(card) + runningTotal <= 31) {
				int makesFifteen = 0;
				int fifteen = fifteenBonus(runningTotal, card);
				if (fifteen > 0) {
					makesFifteen = 1;
				}
				int points = fifteen + countRunsWith(tablePile, card) + pendingPairScore(tablePile, cards, card);
				if (deck.getValue(card) + runningTotal == 31) {
					points += 2;
				}
				if (points > bestPoints || points == bestPoints && makesFifteen == 1) {
					best = i;
					bestPoints = points;
				}
			}
		}
		return best;
	}

	/**
	 * Picks a card that is not of an excluded value, scanning for higher ranks. If none
	 * qualifies it takes the highest rank overall. Returns 4 only for an empty list.
	 */
	protected final int highestCardExcluding(final Vector cards, final int[] excluded) {
		int best = 4;
		int highest = 0;
		for (int i = 0; i < cards.size(); i++) {
			Vector card = (Vector) cards.elementAt(i);
			if (highest < deck.getRank(card)) {
				int skip = 0;
				for (int j = 0; j < excluded.length; j++) {
					if (deck.getValue(card) == excluded[j]) {
						skip = 1;
					}
				}
				if (skip == 0) {
					highest = deck.getValue(card);
					best = i;
				}
			}
		}
		if (highest == 0) {
			for (int i = 0; i < cards.size(); i++) {
				Vector card = (Vector) cards.elementAt(i);
				if (highest < deck.getRank(card)) {
					highest = deck.getRank(card);
					best = i;
				}
			}
			return best;
		}
		return best;
	}

	// Picks a card bringing the total to 16-20 that cannot be run against the player's last card.
	protected final int chooseSafeCard(final Vector cards) {
		int best = 4;
		int highest = 0;
		boolean tripleChance = false;
		if (playerPlayed.size() > 0) {
			Vector last = (Vector) playerPlayed.elementAt(playerPlayed.size() - 1);
			for (int i = 0; i < cards.size(); i++) {
				Vector card = (Vector) cards.elementAt(i);
				boolean triple = canTriple(cards, i);
				boolean near = isNearRank(2, card, last);
				// The new count must lie within 16 to 20. A card that could later make a pair
				// royal is preferred, then the highest value. Returns 4 if nothing fits or the
				// player has not played yet.
				if (deck.getValue(card) + runningTotal < 21 && deck.getValue(card) + runningTotal > 15 && (deck.getValue(card) > highest && !tripleChance || triple && !tripleChance) && !near) {
					best = i;
					highest = deck.getValue(card);
					tripleChance = triple;
				}
			}
			return best;
		}
		return 4;
	}

	// True if the two cards differ in rank by at least one and at most the given gap.
	protected final boolean isNearRank(final int gap, final Vector card, final Vector other) {
		// With gap 2, a 5 is near a 3 or a 7, but not another 5 or an 8.
		if (deck.getRank(other) == deck.getRank(card)) {
			return false;
		}
		if (deck.getRank(other) > deck.getRank(card)) {
			if (deck.getRank(other) - deck.getRank(card) > gap) {
				return false;
			}
		} else if (deck.getRank(card) - deck.getRank(other) > gap) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the index of the last card of the given rank, but only if the cards also hold some
	 * companion rank; otherwise 4. Rank 3 with {9} needs both a 3 and a 9.
	 */
	protected final int findRankWithCompanion(final Vector cards, final int rank, final int[] companions) {
		int found = 0;
		int companion = 0;
		int index = 4;
		for (int i = 0; i < cards.size(); i++) {
			Vector card = (Vector) cards.elementAt(i);
			if (deck.getRank(card) == rank) {
				found = 1;
				index = i;
			}
			for (int j = 0; j < companions.length; j++) {
				if (companions[j] == deck.getRank(card)) {
					companion = 1;
				}
			}
		}
		if (found != 0 && companion != 0) {
			return index;
		}
		return 4;
	}

	// True if another card of the same rank is held and a pair royal would still fit.
	protected final boolean canTriple(final Vector cards, final int index) {
		Vector card = (Vector) cards.elementAt(index);
		for (int i = 0; i < cards.size(); i++) {
			if (i != index) {
				Vector other = (Vector) cards.elementAt(i);
				// A 7 with another 7 in hand at a count of 10 gives 10 + 21 = 31, so true; at 11
				// it is false.
				if (deck.getRank(other) == deck.getRank(card) && deck.getValue(card) * 3 + runningTotal <= 31) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the index of one card of the highest pair whose rank is below limit, skipping
	 * excluded values, or 4 if there is none.
	 */
	protected final int findPairBelow(final Vector cards, final int limit, final int[] excluded) {
		int pairRank = 14;
		int index = 4;
		for (int i = 0; i < cards.size(); i++) {
			for (int j = 1; j < cards.size(); j++) {
				if (i != j) {
					Vector first = (Vector) cards.elementAt(i);
					Vector second = (Vector) cards.elementAt(j);
					if (deck.getRank(first) == deck.getRank(second) && deck.getRank(first) < limit && (index == 4 || pairRank < deck.getRank(first))) {
						int skip = 0;
						for (int k = 0; k < excluded.length; k++) {
							if (deck.getValue(first) == excluded[k]) {
								skip = 1;
							}
						}
						if (skip == 0) {
							pairRank = deck.getRank(first);
							index = i;
						}
					}
				}
			}
		}
		return index;
	}

	/**
	 * Reply to a single card. Avoids making 5 or 10 together with the last table card, and avoids
	 * value-10 cards at counts up to 4. Falls back to ignoring the 5 and 10 rule, then to index 0.
	 * Returns 4 only when the table is empty.
	 */
	protected final int chooseAvoidingFifteen(final Vector cards) {
		int highest = 0;
		int index = 4;
		boolean tripleChance = false;
		if (tablePile.size() != 0) {
			Vector last = (Vector) tablePile.elementAt(tablePile.size() - 1);
			for (int i = 0; i < cards.size(); i++) {
				Vector card = (Vector) cards.elementAt(i);
				if (deck.getValue(card) + deck.getValue(last) != 10 && deck.getValue(card) + deck.getValue(last) != 5) {
					boolean triple = canTriple(cards, i);
					boolean near = isNearRank(2, card, last);
					if ((deck.getValue(card) != 10 || runningTotal > 4) && (index == 4 || !near && (highest < deck.getValue(card) || triple && !tripleChance))) {
						highest = deck.getRank(card);
						index = i;
						tripleChance = triple;
					}
				}
			}
			if (index == 4) {
				for (int i = 0; i < cards.size(); i++) {
					Vector card = (Vector) cards.elementAt(i);
					if ((deck.getValue(card) != 10 || runningTotal > 4) && (index == 4 || highest < deck.getValue(card))) {
						highest = deck.getRank(card);
						index = i;
					}
				}
			}
			if (index == 4) {
				index = 0;
			}
			return index;
		}
		return 4;
	}

	/**
	 * Returns the highest-value card whose new count matches none of totals, or 4 if every card
	 * hits one.
	 */
	protected final int chooseAvoidingTotals(final Vector cards, final int[] totals, final int total) {
		int index = 4;
		int highest = 0;
		for (int i = 0; i < cards.size(); i++) {
			Vector card = (Vector) cards.elementAt(i);
			int hit = 0;
			for (int j = 0; j < totals.length; j++) {
				if (deck.getValue(card) + total == totals[j]) {
					hit = 1;
				}
			}
			if (hit == 0 && (index == 4 || deck.getValue(card) > highest)) {
				highest = deck.getValue(card);
				index = i;
			}
		}
		return index;
	}

	/**
	 * Returns the highest card of rank below 5, e.g. the 4 from 2, 4, 9, or 4 when there is none.
	 */
	protected final int chooseLowCard(final Vector cards) {
		int highest = 5;
		int index = 4;
		for (int i = 0; i < cards.size(); i++) {
			Vector card = (Vector) cards.elementAt(i);
			if (deck.getRank(card) < 5 && (index == 4 || deck.getRank(card) > highest)) {
				highest = deck.getRank(card);
				index = i;
			}
		}
		return index;
	}

	// Picks one of two cards that add up to the given sum, keeping the new total within min and max.
	protected final int choosePairSum(final Vector cards, final int sum, final int avoidValue, final int totalLimit, final int total, final int min, final int max) {
		// Returns 4 when no pair qualifies. The new count must also avoid 5, 10 and 21.
		int index = 4;
		int highest = 0;
		for (int i = 0; i < cards.size(); i++) {
			for (int j = 1; j < cards.size(); j++) {
				if (i != j) {
					Vector first = (Vector) cards.elementAt(i);
					Vector second = (Vector) cards.elementAt(j);
					if (deck.getValue(first) + deck.getValue(second) == sum) {
						boolean firstTriple = canTriple(cards, i);
						boolean secondTriple = canTriple(cards, j);
						if (deck.getValue(second) + total != 5 && deck.getValue(second) + total != 10 && deck.getValue(second) + total != 21
								&& deck.getValue(second) + total >= min && deck.getValue(second) + total <= max) {
							if (deck.getValue(first) == avoidValue && total <= totalLimit && deck.getValue(second) != avoidValue || (deck.getValue(second) != avoidValue || total >= totalLimit)
									&& deck.getValue(first) < deck.getValue(second) && (!firstTriple || firstTriple && secondTriple)) {
								if (deck.getValue(second) > highest || index == 4) {
									index = j;
									highest = deck.getValue(second);
								}
							} else if (deck.getValue(first) + total != 5 && deck.getValue(first) + total != 10 && deck.getValue(first) + total != 21
									&& deck.getValue(first) + total >= min && deck.getValue(first) + total <= max
									&& (deck.getValue(first) != avoidValue || total >= totalLimit) && (deck.getValue(first) > highest || index == 4)) {
								index = i;
								highest = deck.getValue(first);
							}
						}
					}
				}
			}
		}
		return index;
	}

	/**
	 * Lead choice from two cards summing to sum. Usually the higher one is picked, unless only the
	 * lower one can make a pair royal.
	 */
	protected final int chooseFromPairSum(final Vector cards, final int sum) {
		int index = 4;
		int highest = 0;
		for (int i = 0; i < cards.size(); i++) {
			for (int j = 1; j < cards.size(); j++) {
				if (i != j) {
					Vector first = (Vector) cards.elementAt(i);
					Vector second = (Vector) cards.elementAt(j);
					if (deck.getValue(first) + deck.getValue(second) == sum) {
						boolean firstTriple = canTriple(cards, i);
						boolean secondTriple = canTriple(cards, j);
						if (deck.getValue(first) < deck.getValue(second) && (!firstTriple || firstTriple && secondTriple)) {
							if (deck.getValue(second) > highest || index == 4) {
								index = j;
								highest = deck.getValue(second);
							}
						} else if (deck.getValue(first) > highest || index == 4) {
							index = i;
							highest = deck.getValue(first);
						}
					}
				}
			}
		}
		return index;
	}

	/**
	 * Looks for three cards totalling sum and picks one of them by how their values compare with
	 * limit. Returns 4 if no three cards total sum.
	 */
	protected final int chooseFromTripleSum(final Vector cards, final int sum, final int limit) {
		int index = 4;
		int highest = 0;
		for (int i = 0; i < cards.size(); i++) {
			for (int j = 1; j < cards.size(); j++) {
				if (i != j) {
					for (int k = 2; k < cards.size(); k++) {
						if (k != j && k != i) {
							Vector first = (Vector) cards.elementAt(i);
							Vector second = (Vector) cards.elementAt(j);
							Vector third = (Vector) cards.elementAt(k);
							if (deck.getValue(first) + deck.getValue(second) + deck.getValue(third) == sum) {
								if (deck.getValue(first) >= deck.getValue(second) && deck.getValue(first) < limit
										|| deck.getValue(third) >= deck.getValue(second) && deck.getValue(third) < limit || deck.getValue(second) > limit) {
									if (deck.getValue(first) >= deck.getValue(third) && deck.getValue(first) < limit
											|| deck.getValue(second) >= deck.getValue(third) && deck.getValue(second) < limit || deck.getValue(third) > limit) {
										if (deck.getValue(first) <= limit && (deck.getValue(first) > highest || index == 4)) {
											index = i;
											highest = deck.getValue(first);
										}
									} else if (deck.getValue(third) > highest || index == 4) {
										index = k;
										highest = deck.getValue(third);
									}
								} else if (deck.getValue(second) > highest || index == 4) {
									index = j;
									highest = deck.getValue(second);
								}
							}
						}
					}
				}
			}
		}
		return index;
	}

	/**
	 * 121 wins. The pause leaves the last card or popup on screen before state 9 takes over.
	 * Returns true on a win.
	 */
	protected final boolean checkWin(final int score, final String side) {
		if (score >= 121) {
			pause(1000);
			gameState = 9;
			resultWinner = side;
			repaint();
			serviceRepaints();
			return true;
		}
		return false;
	}

	/**
	 * Acts only when the counted hand takes totalScore to 121. mode names the counted hand: "p",
	 * "c", "playersCrib" or "computersCrib". It fills the summary lines, sets dealerSide to the
	 * winner for the next game and switches to state 10.
	 */
	protected final void prepareSummary(final int totalScore, final String mode, final int score, final Vector cards) {
		// Set up summary screen.
		if (totalScore >= 121) {
			// Remove undo command.
			if (undoCommand != null) {
				removeCommand(undoCommand);
				undoCommand = null;
			}
			// Message to show game won.
			String loserName = "";
			String scorer = "";
			String loserIs = "";
			gameState = 10;
			// Loser's score for summary printing.
			int loseScore = 0;
			if (mode.compareTo("computersCrib") != 0 && mode.compareTo("c") != 0) {
				dealerSide = "p";
				loseScore = computerScore;
			} else {
				dealerSide = "c";
				loseScore = playerScore;
			}
			// Check skunking.
			boolean skunked = false;
			if (mode.compareTo("p") != 0 && mode.compareTo("playersCrib") != 0) {
				if ((playerScore < 91)) {
					skunked = true;
				}
			} else {
				if (computerScore < 91) {
					skunked = true;
				}
			}
			// Show result.
			showingResult = true;
			if (mode.compareTo("p") != 0 && mode.compareTo("playersCrib") != 0) {
				scorer = "Phone";
				loserName = "You";
				loserIs = "are";
				resultWinner = "c";
				if (mode.compareTo("computersCrib") == 0) {
					scorer += "'s \"crib\"";
				}
			} else {
				scorer = "You";
				loserName = "Phone";
				loserIs = "is";
				resultWinner = "p";
				if (mode.compareTo("playersCrib") == 0) {
					scorer += "r \"crib\"";
				}
			}
			if (!skunked) {
				summaryLine1 = scorer + " scored ";
				summaryLine2 = score + " to win with " + totalScore + ".";
				summaryLine3 = loserName + " lost with " + loseScore + ".";
			} else {
				summaryLine1 = scorer + " scored";
				// Display points for hand held.
				summaryLine2 = "to win with " + totalScore + ". " + loserName;
				summaryLine3 = loserIs + " skunked with" + loseScore + ".";
				if (mode.compareTo("c") == 0 || mode.compareTo("computersCrib") == 0) {
					summaryLine2 = score + " " + summaryLine2;
				} else {
					summaryLine1 += " " + score;
				}
			}
			// Build cards
			summaryCards.removeAllElements();
			for (int i = 0; i < cards.size(); i++) {
				summaryCards.addElement(cards.elementAt(i));
			}
		}
	}

	/**
	 * Exit works at any time. Every other command is ignored while enabled is false. Exit, Last
	 * message and the "One undo per move" popup run through callSerially, so that they paint once
	 * the canvas is back on screen after a command chosen from the host's own menu.
	 */
	public final void commandAction(final Command c, final Displayable d) {
		// Destroy the game.
		if (c == exitCommand) {
			display.callSerially(new Runnable() {
				public void run() {
					cribbage.exitApp();
				}
			});
		} else if (enabled) {
			if (c == newGameCommand || c == restartCommand || c == resumeCommand) {
				// The next visit to the cut screen makes a new cut.
				needsCutDraw = true;
				// Resume from last state.
				if (c == resumeCommand) {
					// Resume returns to the state saved when the menu was shown and restores the
					// commands hidden then.
					gameState = savedState;
					savedState = 0;
					removeRestartCommands();
					addCommands(extraCommands);
					repaint();
					serviceRepaints();
				}
				// Start a new game.
				else {
					if (c == restartCommand) {
						removeRestartCommands();
						addCommands(extraCommands);
					}
					showingResult = false;
					swapSides = true;
					savedState = 0;
					gameState = 11;
					// The cut on the state 11 screen chooses a new dealerSide.
					dealerSide = null;
					repaint();
					serviceRepaints();
					// Reset scores.
					playerScore = 0;
					computerScore = 0;
					if (undoCommand != null) {
						removeCommand(undoCommand);
						undoCommand = null;
					}
					if (lastMessageCommand != null) {
						removeCommand(lastMessageCommand);
						lastMessageCommand = null;
					}
				}
			} else if (c == lastMessageCommand) {
				// Shows the last popup for 1.8 s, then returns to the previous state.
				display.callSerially(new Runnable() {
					public void run() {
						int last = gameState;
						gameState = 15;
						pause(1800);
						gameState = last;
						repaint();
						serviceRepaints();
					}
				});
			} else if (c == undoCommand) {
				// Wait for the computer to finish its move before undoing.
				while (suspendDraw) {
					try {
						Thread.sleep(200);
					} catch (final InterruptedException exc) {
					}
				}
				// One undo per move, and only during the play (states 3 to 5). Otherwise the "One
				// undo per move" popup shows for 1.5 s.
				if (!undoUsed && gameState >= 3 && gameState <= 5) {
					// Undo the discard.
					if (hand.size() == 4) {
						hand.removeAllElements();
						pendingCards.removeAllElements();
						// Place dealt cards back into hands.
						for (int i = 0; i < initialHand.size(); i++) {
							hand.addElement(initialHand.elementAt(i));
							pendingCards.addElement(initialPending.elementAt(i));
						}
						if (deck == null) {
							deck = new Deck();
						}
						hand = deck.sortCards(hand);
						cursor = 0;
						runningTotal = 0;
						stalled = false;
						finished = false;
						gameState = 1;
						if (cribCards != null) {
							cribCards.removeAllElements();
						}
						if (selectedIndices != null) {
							selectedIndices.removeAllElements();
						}
						if (playerPlayed != null) {
							playerPlayed.removeAllElements();
						}
						if (computerPlayed != null) {
							computerPlayed.removeAllElements();
						}
						if (tablePile != null) {
							tablePile.removeAllElements();
						}
						if (playerScoreHand != null) {
							playerScoreHand.removeAllElements();
						}
						if (computerScoreHand != null) {
							computerScoreHand.removeAllElements();
						}
					}
					// Undo a move that started a new count; restore the previous table.
					else if (tablePile.size() <= 1 && awaitingPlayer && (hand.size() <= 3 || pendingCards.size() < 3)) {
						dealerSide = savedDealer;
						awaitingPlayer = true;
						if (dealerSide.compareTo("c") == 0) {
							layoutFlipped = true;
						} else {
							layoutFlipped = false;
						}
						computerPlayed.removeAllElements();
						for (int i = 0; i < savedComputerPlayed.size(); i++) {
							computerPlayed.addElement(savedComputerPlayed.elementAt(i));
						}
						for (int i = 0; i < savedPlayerPlayed.size(); i++) {
							playerPlayed.addElement(savedPlayerPlayed.elementAt(i));
						}
						if (tablePile.size() == 1 && undoPile.size() != 0) {
							Vector card = (Vector) undoPile.elementAt(undoPile.size() - 1);
							pendingCards.addElement(card);
							tablePile.removeElement(card);
							for (int i = 0; i < savedTablePile.size(); i++) {
								tablePile.addElement(savedTablePile.elementAt(i));
							}
						} else if (tablePile.size() != 1) {
							for (int i = 0; i < savedTablePile.size(); i++) {
								tablePile.addElement(savedTablePile.elementAt(i));
							}
							for (int i = 0; i < undoPile.size(); i++) {
								Vector card = (Vector) undoPile.elementAt(i);
								pendingCards.addElement(card);
								computerPlayed.removeElement(card);
								tablePile.removeElement(card);
							}
						} else {
							Object back = playerPlayed.elementAt(0);
							playerPlayed.removeAllElements();
							computerPlayed.removeAllElements();
							playerPlayed.addElement(back);
							tablePile.removeElementAt(0);
							layoutFlipped = true;
						}
						Vector card = (Vector) playerPlayed.lastElement();
						playerPlayed.removeElement(card);
						tablePile.removeElement(card);
						// The count is rebuilt from the restored table rather than adjusted.
						runningTotal = 0;
						for (int i = 0; i < tablePile.size(); i++) {
							Vector tableCard = (Vector) tablePile.elementAt(i);
							runningTotal += deck.getValue(tableCard);
						}
						hand.addElement(card);
					}
					// Take back the last player card and the computer's answers.
					else {
						for (int i = 0; i < undoPile.size(); i++) {
							Vector card = (Vector) undoPile.elementAt(i);
							pendingCards.addElement(card);
							computerPlayed.removeElement(card);
							tablePile.removeElement(card);
							runningTotal -= deck.getValue(card);
						}
						Vector card = (Vector) playerPlayed.lastElement();
						playerPlayed.removeElement(card);
						tablePile.removeElement(card);
						hand.addElement(card);
						runningTotal -= deck.getValue(card);
					}
					// Points scored during the undone move were kept in the round scores.
					computerScore -= computerRoundScore;
					computerRoundScore = 0;
					playerScore -= playerRoundScore;
					playerRoundScore = 0;
					undoUsed = true;
					repaint();
					serviceRepaints();
					return;
				}
				display.callSerially(new Runnable() {
					public void run() {
						savedState = gameState;
						gameState = 12;
						pause(1500);
						gameState = savedState;
						savedState = 0;
						repaint();
						serviceRepaints();
					}
				});
				return;
			} else if (c == instructionsCommand) {
				// The menu is told whether it was opened from the intro screen.
				if (gameState == 14) {
					cribbage.gameState = "e";
				} else {
					cribbage.gameState = "g";
				}
				cribbage.showMenu("Instructions");
			}
		}
	}

	/**
	 * A 64 x 44 box at x 63, at the top (y 0) for the phone and at y 51 for the player. It has a
	 * 14 px black title bar and two text lines on white. The title "Score" becomes "Phone score"
	 * or "Your score".
	 */
	protected final void drawMessageBox(final Graphics g, final String line1, final String line2, final String side, String title) {
		int startY = 0;
		if (side.compareTo("c") == 0) {
			startY = 0;
			if (title.compareTo("Score") == 0) {
				title = "Phone score";
			}
		} else {
			startY = 51;
			if (title.compareTo("Score") == 0) {
				title = "Your score";
			}
		}
		g.setColor(0, 0, 0);
		g.fillRect(63, startY, 64, 44);
		g.setColor(255, 255, 255);
		g.fillRect(64, startY + 14 + 1, 62, 28);
		g.setColor(254, 254, 254);
		g.drawString(title, 65, startY + 2, Graphics.LEFT | Graphics.TOP);
		g.setColor(0, 0, 0);
		g.drawString(line1, 65, startY + 14 + 2, Graphics.LEFT | Graphics.TOP);
		g.drawString(line2, 65, startY + 14 + 14 + 2, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Queues a popup and blocks for about 2.9 s (0.5 + 1.9 + 0.5 s). paint draws it only in state
	 * 4. The lines are kept in the last fields for the Last message command, which is added on
	 * first use.
	 */
	protected final void showMessage(final String line1, final String line2, final String side) {
		messageLine1 = line1;
		messageLine2 = line2;
		lastLine1 = messageLine1;
		lastLine2 = messageLine2;
		lastSide = side;
		messageSide = side;
		lastTitle = messageTitle = "Info";
		try {
			Thread.sleep(500);
		} catch (final InterruptedException ex) {
		}
		pause(1900);
		// Add option for last message to re-appear
		if (lastMessageCommand == null) {
			lastMessageCommand = new Command("Last message", Command.SCREEN, 2);
			addCommand(lastMessageCommand);
		}
		messageLine1 = null;
		messageLine2 = null;
		pause(500);
		// Repaint screen.
		repaint();
		serviceRepaints();
	}

	/**
	 * Circles the count next to the scores, lower down once more than five cards are on the table.
	 * Counts of 10 and up get a 24 px oval instead of a 16 px circle.
	 */
	private void drawRunningTotal(final Graphics g, final int startX) {
		g.setColor(0, 0, 0);
		int x, y;
		// Move the total out of the way when many cards are on the table.
		if (playerPlayed.size() + computerPlayed.size() > 5) {
			y = getHeight() - 18;
			x = startX - 34;
		} else {
			x = startX + 2;
			y = getHeight() / 2 - 11;
		}
		// Draw outline and text of total.
		if (runningTotal < 10) {
			g.drawArc(x, y, 16, 16, 0, 360);
			g.drawString(runningTotal + "", x + 6, y + 3, Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawArc(x, y, 24, 16, 0, 360);
			g.drawString(runningTotal + "", x + 6, y + 3, Graphics.LEFT | Graphics.TOP);
		}
		g.setColor(0, 0, 0);
	}

	/**
	 * Cuts one card for each side from a fresh deck and returns the side that does not deal first.
	 * resetRound then flips dealerSide, so the lower cut deals and owns the first crib. Values are
	 * compared, so a jack and a king tie and are cut again.
	 */
	private String chooseDealer() {
		// Create a deck.
		Deck d = new Deck();
		// Player and computer cut.
		int cutIndex = 0;
		playerCut = d.shuffledCards[cutIndex];
		computerCut = d.shuffledCards[cutIndex++];
		// Keep cutting while they are the same card.
		while (d.getValue(playerCut) == d.getValue(computerCut) && cutIndex < d.shuffledCards.length) {
			// Cut two more times.
			playerCut = d.shuffledCards[cutIndex++];
			computerCut = d.shuffledCards[cutIndex++];
		}
		// Set the cut cards to a standard 7, Jack.
		if (d.getValue(playerCut) == d.getValue(computerCut)) {
			playerCut = d.createCard(Deck.diamondsSuit, "7", 7, 7);
			computerCut = d.createCard(Deck.spadesSuit, "J", 10, 11);
		}
		// The lowest card starts.
		if (d.getValue(playerCut) < d.getValue(computerCut)) {
			awaitingPlayer = true;
			layoutFlipped = true;
			return "c";
		}
		awaitingPlayer = false;
		layoutFlipped = false;
		return "p";
	}

	/**
	 * Repaints first so the current state stays on screen for the whole delay. Blocks the calling
	 * thread.
	 */
	protected final void pause(final int delay) {
		// Start the pause.
		repaint();
		serviceRepaints();
		try {
			Thread.sleep(delay);
		} catch (final InterruptedException ex) {
		}
	}

	/**
	 * Counts a hand or crib with the cut as fifth card, draws the breakdown and adds the points to
	 * the owner's score and round score. Modes "p" and "playersCrib" go to the player, all others
	 * to the phone.
	 */
	protected final void drawHandAndScore(final Vector hand, final Vector cutCard, final String mode, final Graphics g) {
		Vector handToPrint = hand;
		// A four-card hand gets the cut appended after sorting, so the cut is element 4 for the
		// flush and nobs checks.
		if (hand.size() < 5) {
			// Sort the four cards and add the cut card.
			handToPrint = new Deck().sortCards(hand);
			handToPrint.addElement(cutCard);
		}
		// Score the hand.
		scoreHand(this, handToPrint, mode);
		// Print the hand.
		drawScoreBreakdown(g, handToPrint, mode);
		// Update total scores.
		int points = runPoints + flushPoints + pairPoints + nobsPoints + fifteenPoints;
		// The host paints again after a key handler's own serviceRepaints, so only the first
		// paint of each counting screen adds its points.
		if (countedState == gameState) {
			return;
		}
		countedState = gameState;
		if (mode.compareTo("playersCrib") != 0 && mode.compareTo("p") != 0) {
			computerScore += points;
			computerRoundScore += points;
			prepareSummary(computerScore, mode, points, handToPrint);
		} else {
			playerScore += points;
			playerRoundScore += points;
			prepareSummary(playerScore, mode, points, handToPrint);
		}
	}

	protected final void scoreFifteen(final GameCanvas canvas, final int total, final String side) {
		// 2 points when the count is exactly 15.
		if (total == 15) {
			if (side.compareTo("c") == 0) {
				computerScore += 2;
				computerRoundScore += 2;
				checkWin(computerScore, "c");
			} else {
				playerScore += 2;
				playerRoundScore += 2;
				checkWin(playerScore, "p");
			}
			showScoreMessage(canvas, "15!  ", "2 points", side);
		}
	}

	protected final int fifteenBonus(final int total, final Vector card) {
		if (total + deck.getValue(card) == 15) {
			return 2;
		}
		return 0;
	}

	/**
	 * Estimates pair points for playing card on the pile: 6 for three of a kind, 12 for four. A
	 * plain pair counts 2 only when hand holds another card that scores after a pair royal, or
	 * when a pair royal would pass 31; otherwise it counts 0. With pile 5, 4 (count 9) and a 4,
	 * the pair royal count is 9 + 8 = 17.
	 */
	protected final int pendingPairScore(final Vector cards, final Vector hand, final Vector card) {
		int bonus = 0;
		int size = cards.size();
		if (size > 0) {
			Vector last = (Vector) cards.elementAt(size - 1);
			// Check whether the card pairs the last cards played.
			if (deck.getLabel(card).compareTo(deck.getLabel(last)) == 0) {
				int lvl = 2;
				if (size > 1) {
					Vector previous = (Vector) cards.elementAt(size - 2);
					if (deck.getLabel(card).compareTo(deck.getLabel(previous)) == 0) {
						lvl = 3;
						if (size > 2) {
							Vector third = (Vector) cards.elementAt(size - 3);
							if (deck.getLabel(card).compareTo(deck.getLabel(third)) == 0) {
								lvl = 4;
								bonus = 12;
							}
						}
					}
				}
				// A single pair only counts if the hand can answer after the opponent pairs again,
				// or if that would pass 31.
				if (lvl == 2) {
					int total = 0;
					for (int i = 0; i < cards.size(); i++) {
						Vector played = (Vector) cards.elementAt(i);
						total += deck.getValue(played);
					}
					int afterPairRoyal = total + 2 * deck.getValue(card);
					boolean advantage = false;
					for (int i = 0; i < hand.size(); i++) {
						Vector c2 = (Vector) hand.elementAt(i);
						// hand.elementAt(i) must be different card.
						if ((deck.getRank(c2) != deck.getRank(card) || deck.getSuitName(c2).compareTo(deck.getSuitName(card)) != 0)
								&& (fifteenBonus(afterPairRoyal, c2) > 0 || deck.getValue(c2) + afterPairRoyal == 31
										|| deck.getRank(card) == deck.getRank(c2) && deck.getValue(c2) + afterPairRoyal <= 31)) {
							advantage = true;
						}
					}
					if (advantage || afterPairRoyal > 31) {
						bonus = 2;
					}
				}
				if (lvl == 3) {
					bonus = 6;
				}
				if (lvl == 4) {
					bonus = 12;
				}
			}
		}
		return bonus;
	}

	/**
	 * Scores pairs ending with the last card: 2, 6 or 12 for two, three or four of one label.
	 * Labels are compared, so a jack and a king do not pair although both count 10.
	 */
	protected final void scorePairs(final GameCanvas canvas, final String side, final Vector currentCards) {
		int points = 0;
		int lvl = 0;
		int size = currentCards.size();
		if (size > 1) {
			Vector last = (Vector) currentCards.elementAt(size - 1);
			Vector previous = (Vector) currentCards.elementAt(size - 2);
			if (deck.getLabel(last).compareTo(deck.getLabel(previous)) == 0) {
				lvl = 2;
				if (size > 2) {
					Vector third = (Vector) currentCards.elementAt(size - 3);
					if (deck.getLabel(last).compareTo(deck.getLabel(third)) == 0) {
						lvl = 3;
						if (size > 3) {
							Vector fourth = (Vector) currentCards.elementAt(size - 4);
							if (deck.getLabel(last).compareTo(deck.getLabel(fourth)) == 0) {
								lvl = 4;
								points = 12;
							}
						}
					}
				}
			}
			// Display pair message.
			if (lvl == 2) {
				points = 2;
				showScoreMessage(canvas, "Pair! ", "2 points", side);
			}
			if (lvl == 3) {
				points = 6;
				showScoreMessage(canvas, "3 of kind! ", "6 points", side);
			}
			if (lvl == 4) {
				points = 12;
				showScoreMessage(canvas, "4 of kind! ", "12 points", side);
			}
			// Update total score.
			if (side.compareTo("c") == 0) {
				computerScore += points;
				computerRoundScore += points;
				checkWin(computerScore, "c");
			} else {
				playerScore += points;
				playerRoundScore += points;
				checkWin(playerScore, "p");
			}
		}
	}

	/**
	 * Scores the longest run ending with the last card. Starts are tried from the oldest card, so
	 * the first hit is the longest. With table 9, 4, 6, 5, the check 9-4-6-5 fails and 4-6-5 sorts
	 * to 4-5-6 for 3 points.
	 */
	protected final void scoreRuns(final GameCanvas canvas, final String side, final Vector currentCards) {
		// Number of points for the longest run ending with the last card.
		int max = 0;
		// Check for a run from each starting card.
		for (int run = 0; run < currentCards.size() - 2; run++) {
			Vector select = new Vector(currentCards.size() - run);
			for (int q = run; q < currentCards.size(); q++) {
				select.addElement(currentCards.elementAt(q));
			}
			// Insertion sort selection based on rank.
			Vector sorted = sortByRank(select);
			// Check that the ranks follow one another.
			if (isConsecutiveRun(sorted)) {
				max = sorted.size();
				break;
			}
		}
		// If a run was found, display point message.
		if (max > 0) {
			showScoreMessage(canvas, "Run!", max + " points", side);
			if (side.compareTo("c") == 0) {
				computerScore += max;
				computerRoundScore += max;
				checkWin(computerScore, "c");
			} else {
				playerScore += max;
				playerRoundScore += max;
				checkWin(playerScore, "p");
			}
		}
	}

	/**
	 * Same as scoreRuns for a card not yet played. Returns the run length, or 0.
	 */
	protected final int countRunsWith(final Vector currentCards, final Vector card) {
		Vector all = new Vector(currentCards.size());
		for (int i = 0; i < currentCards.size(); i++) {
			all.addElement(currentCards.elementAt(i));
		}
		all.addElement(card);
		// Check for a run from each starting card.
		for (int run = 0; run < all.size() - 2; run++) {
			Vector select = new Vector(all.size() - run);
			for (int q = run; q < all.size(); q++) {
				select.addElement(all.elementAt(q));
			}
			// Insertion sort the section based on rank.
			Vector sorted = sortByRank(select);
			// Check that the ranks follow one another.
			if (isConsecutiveRun(sorted)) {
				return sorted.size();
			}
		}
		return 0;
	}

	/**
	 * Insertion sort by rank into a new vector. Cards of equal rank keep their input order.
	 */
	protected final Vector sortByRank(final Vector hand) {
		// Sorted cards.
		Vector sort = new Vector(hand.size());
		int end = 0;
		boolean foundPosition = false;
		// Build an ordered section.
		for (int i = 0; i < hand.size(); i++) {
			Vector c = (Vector) hand.elementAt(i);
			for (int q = 0; q < sort.size(); q++) {
				Vector c2 = (Vector) sort.elementAt(q);
				end = q;
				if (deck.getRank(c) < deck.getRank(c2)) {
					foundPosition = true;
					break;
				}
			}
			// Add card in appropriate position.
			if (!foundPosition) {
				sort.addElement(c);
			} else {
				sort.insertElementAt(c, end);
			}
			foundPosition = false;
		}
		// Hand is ordered.
		return sort;
	}

	/**
	 * True when each rank is one above the previous, so a repeated rank ends the run. Expects at
	 * least one card.
	 */
	protected final boolean isConsecutiveRun(final Vector sorted) {
		// True if a run is formed.
		boolean run = true;
		Vector c = (Vector) sorted.elementAt(0);
		int lastRank = deck.getRank(c);
		for (int i = 1; i < sorted.size(); i++) {
			c = (Vector) sorted.elementAt(i);
			if (deck.getRank(c) != lastRank + 1) {
				run = false;
				break;
			}
			lastRank = deck.getRank(c);
		}
		return run;
	}

	/**
	 * Counts a five-card hand, four cards plus the cut, into the category fields that
	 * drawScoreBreakdown and drawHandAndScore read.
	 */
	protected final void scoreHand(final GameCanvas canvas, final Vector hand, final String player) {
		// Reset scores.
		fifteenPoints = 0;
		flushPoints = 0;
		nobsPoints = 0;
		pairPoints = 0;
		runPoints = 0;
		// Determine points for pairs.
		for (int i = 0; i < hand.size(); i++) {
			Vector card = (Vector) hand.elementAt(i);
			for (int q = i + 1; q < hand.size(); q++) {
				Vector card2 = (Vector) hand.elementAt(q);
				// Every pair of equal labels scores 2, so three of a kind gives 6 and four give
				// 12.
				if (deck.getLabel(card).compareTo(deck.getLabel(card2)) == 0) {
					pairPoints += 2;
				}
			}
		}
		fifteenPoints = countFifteens(hand);
		runPoints = countRun(hand);
		// Check for same suit.
		if (allSameSuit(hand)) {
			if (hand.size() == 5) {
				flushPoints = cutSuitScore(hand);
			} else {
				flushPoints = 4;
			}
		}
		// Determine if nobs is scored.
		nobsPoints = hasJackOfCutSuit(hand);
		// A crib only scores a flush that includes the cut card.
		if ((player.compareTo("playersCrib") == 0 || player.compareTo("computersCrib") == 0) && flushPoints == 4) {
			flushPoints = 0;
		}
	}

	/**
	 * Quick rating of the phone's four kept cards without the cut: fifteens from two-card sums
	 * only, pairs, runs, a four-card flush, and an extra allowance for each jack toward a possible
	 * nobs.
	 */
	protected final DecimalScore scoreHandTotal(final Vector hand) {
		int fifteens = 0;
		int flush = 0;
		int pairs = 0;
		DecimalScore nobs = new DecimalScore(0);
		for (int i = 0; i < hand.size(); i++) {
			Vector card = (Vector) hand.elementAt(i);
			// A jack may score nobs with the cut.
			if (deck.getLabel(card).compareTo("J") == 0) {
				nobs = nobs.add(new DecimalScore(0, 2, 5));
			}
			for (int q = i + 1; q < hand.size(); q++) {
				Vector card2 = (Vector) hand.elementAt(q);
				if (deck.getValue(card) + deck.getValue(card2) == 15) {
					fifteens += 2;
				}
				// Check for pairs.
				if (deck.getLabel(card).compareTo(deck.getLabel(card2)) == 0) {
					pairs += 2;
				}
			}
		}
		int run = countRun(hand);
		// Check for same suit.
		if (allSameSuit(hand)) {
			if (hand.size() == 5) {
				flush = cutSuitScore(hand);
			} else {
				flush = 4;
			}
		}
		return new DecimalScore(0).add(new DecimalScore(fifteens)).add(new DecimalScore(flush)).add(new DecimalScore(pairs)).add(new DecimalScore(run)).add(nobs);
	}

	/**
	 * Rates the two discards from a table indexed by rank minus one; a rank of 11 uses row 10.
	 * Table A is used when the phone owns the crib, B otherwise.
	 */
	protected final DecimalScore lookupRating(final Vector[] hand, final String crib) {
		String value = null;
		// Lookup the rating based on the cards.
		if (crib.compareTo("c") == 0) {
			value = GameConstants.ratingMatrixA[deck.getRank(hand[0]) - 1][deck.getRank(hand[1]) - 1];
		} else {
			value = GameConstants.ratingMatrixB[deck.getRank(hand[0]) - 1][deck.getRank(hand[1]) - 1];
		}
		return new DecimalScore(value);
	}

	/**
	 * Scores the run in a hand, including repeated runs through duplicates. A doubled rank
	 * doubles the run, two doubled ranks quadruple it, and a tripled rank triples it. 3-4-4-5
	 * gives 6, 3-3-4-4-5 gives 12, and 3-4-4-4-5 gives 9.
	 */
	protected final int countRun(final Vector hand) {
		int size = 1;
		// Number of doubled ranks in the run.
		int duplicate = 0;
		// Set when a rank appears three times.
		int run = 0;
		// Sort the hand for easy testing.
		Vector sortedHand = sortByRank(hand);
		Vector card = (Vector) sortedHand.elementAt(0);
		int last = deck.getRank(card);
		boolean hasDuplicate = false;
		for (int i = 1; i < sortedHand.size(); i++) {
			Vector c = (Vector) sortedHand.elementAt(i);
			// Ignore duplicates, but update the multiplier.
			if (last == deck.getRank(c)) {
				if (!hasDuplicate) {
					duplicate++;
					hasDuplicate = true;
				} else {
					// Third card of the same rank.
					duplicate--;
					run++;
				}
			}
			// Increment the run.
			else if (last + 1 == deck.getRank(c)) {
				size++;
				hasDuplicate = false;
			} else {
				// The run has ended.
				if (i >= 3) {
					if (size < 3) {
						size = 1;
					}
					break;
				}
				// Too short for a run so far, start again.
				if (size < 3) {
					size = 1;
					duplicate = 0;
					run = 0;
					hasDuplicate = false;
				}
			}
			last = deck.getRank(c);
		}
		int points = 0;
		if (size > 2) {
			points = size;
			if (duplicate > 0) {
				points *= 2 * duplicate;
			}
			if (run == 1) {
				points *= 3;
			}
		}
		return points;
	}

	/**
	 * Only the first four cards are compared; cutSuitScore checks the cut's suit. Suits are
	 * compared by the name in element 0. Expects at least four cards.
	 */
	protected final boolean allSameSuit(final Vector hand) {
		// Check the first four cards for one suit.
		Vector firstSuit = deck.getSuit((Vector) hand.elementAt(0));
		Vector card = null;
		for (int i = 1; i < 4; i++) {
			card = (Vector) hand.elementAt(i);
			Vector nextSuit = deck.getSuit(card);
			if (((String) firstSuit.elementAt(0)).compareTo((String) nextSuit.elementAt(0)) != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Element 4 is the cut: 5 points with it in suit, 4 without.
	 */
	private final int cutSuitScore(final Vector hand) {
		// Determine if cut card is in same suit.
		int points = 0;
		Vector firstSuit = deck.getSuit((Vector) hand.elementAt(0));
		Vector cutSuit = deck.getSuit((Vector) hand.elementAt(4));
		if (((String) firstSuit.elementAt(0)).compareTo((String) cutSuit.elementAt(0)) == 0) {
			points = 5;
		} else {
			points = 4;
		}
		return points;
	}

	/**
	 * Returns 1 for nobs. Expects the cut at element 4.
	 */
	protected final int hasJackOfCutSuit(final Vector hand) {
		// Nobs is the Jack of the same suit as the cut card.
		String cutSuit = deck.getSuitName((Vector) hand.elementAt(4));
		for (int i = 0; i < 4; i++) {
			if (deck.getLabel((Vector) hand.elementAt(i)).compareTo("J") == 0 && deck.getSuitName((Vector) hand.elementAt(i)).compareTo(cutSuit) == 0) {
				return 1;
			}
		}
		return 0;
	}

	protected final int countFifteens(final Vector hand) {
		int points = 0;
		Vector c1 = null, c2 = null, c3 = null, c4 = null, c5 = null;
		for (int i1 = 0; i1 < hand.size(); i1++) {
			c1 = (Vector) hand.elementAt(i1);
			for (int i2 = i1 + 1; i2 < hand.size() && i2 != i1; i2++) {
				c2 = (Vector) hand.elementAt(i2);
				if (deck.getValue(c1) + deck.getValue(c2) == 15) {
					points += 2;
				}
				for (int i3 = i1 + 2; i3 < hand.size() && (i3 != i2 && i3 != i1); i3++) {
					c3 = (Vector) hand.elementAt(i3);
					if (deck.getValue(c1) + deck.getValue(c2) + deck.getValue(c3) == 15) {
						points += 2;
					}
					for (int i4 = i1 + 3; i4 < hand.size() && (i4 != i2 && i4 != i1 && i4 != i3); i4++) {
						c4 = (Vector) hand.elementAt(i4);
						if (deck.getValue(c1) + deck.getValue(c2) + deck.getValue(c3) + deck.getValue(c4) == 15) {
							points += 2;
						}
						for (int i5 = i1 + 2; i5 < hand.size() && (i5 != i2 && i5 != i1 && i5 != i3 && i5 != i4); i5++) {
							c5 = (Vector) hand.elementAt(i5);
							if (deck.getValue(c1) + deck.getValue(c2) + deck.getValue(c3) + deck.getValue(c4) + deck.getValue(c5) == 15) {
								points += 2;
							}
						}
					}
				}
			}
		}
		return points;
	}

	/**
	 * Like showMessage, but titled "Score" for the side that scored. Blocks about 2.4 s.
	 */
	protected final void showScoreMessage(final GameCanvas canvas, final String line1, final String line2, final String side) {
		messageLine1 = line1;
		messageLine2 = line2;
		messageTitle = "Score";
		messageSide = side;
		lastLine1 = line1;
		lastLine2 = line2;
		lastSide = side;
		lastTitle = "Score";
		try {
			Thread.sleep(500);
		} catch (final InterruptedException ex) {
		}
		pause(1900);
		if (lastMessageCommand == null) {
			lastMessageCommand = new Command("Last message", Command.SCREEN, 2);
			addCommand(lastMessageCommand);
		}
		messageLine1 = null;
		messageLine2 = null;
		messageTitle = null;
		messageSide = null;
		repaint();
		serviceRepaints();
	}

	/**
	 * Adds each menu command once. MIDP lists lower priority numbers first: New game 2,
	 * Instructions 5, Exit 7.
	 */
	protected final void showCommands() {
		// Build menu commands.
		if (newGameCommand == null) {
			newGameCommand = new Command("New game", Command.SCREEN, 2);
			addCommand(newGameCommand);
		}
		if (instructionsCommand == null) {
			instructionsCommand = new Command("Instructions", Command.SCREEN, 5);
			addCommand(instructionsCommand);
		}
		if (exitCommand == null) {
			exitCommand = new Command("Exit", Command.EXIT, 7);
			addCommand(exitCommand);
		}
		setCommandListener(this);
	}

	/**
	 * Draws a width x height piece of the sprite sheet: the clip cuts out the piece, and the sheet
	 * is shifted by its source position. With x 14, y 67, source 72, 0 and size 4 x 7, the sheet's
	 * pixels 72 to 75 and 0 to 6 appear at 14, 67. Other orientations centre the piece. A failed
	 * load leaves the icon out, and the clip is reset to the full screen.
	 */
	public final void drawIcon(final Graphics g, final String fileName, final int orient, final int x, final int y, final int xSrcOffset, final int ySrcOffset, final int width, final int height) {
		Image icon = null;
		try {
			icon = Image.createImage(fileName);
		} catch (final IOException ex) {
		}
		// Draw the part of the image that holds the icon.
		try {
			if (orient == Graphics.LEFT) {
				g.setClip(x, y, width, height);
				g.drawImage(icon, x - xSrcOffset, y - ySrcOffset, orient | Graphics.TOP);
			} else {
				g.setClip(getWidth() / 2 - width / 2 - 2, y, width, height);
				g.drawImage(icon, getWidth() / 2 - xSrcOffset, y - ySrcOffset, orient | Graphics.TOP);
			}
		} catch (final NullPointerException ex) {
		}
		g.setClip(0, 0, getWidth(), getHeight());
	}

	protected final void addCommands(final Vector cmds) {
		// Build command menu.
		for (int i = 0; i < cmds.size(); i++) {
			addCommand((Command) cmds.elementAt(i));
		}
	}

	protected final void removeRestartCommands() {
		// Remove restart and resume commands.
		removeCommand(restartCommand);
		removeCommand(resumeCommand);
	}

	/**
	 * Splits st at each one-character take and keeps empty pieces: "a,,b," gives a, "", b, "".
	 * null or empty input gives no pieces.
	 */
	protected final Vector splitString(final String st, final String take) {
		Vector pieces = new Vector();
		if (st == null || st.compareTo("") == 0) {
			return pieces;
		}
		int start = 0;
		for (int i = 0; i < st.length(); i++) {
			String substring = st.substring(i, i + 1);
			if (substring.compareTo(take) == 0) {
				String piece = st.substring(start, i);
				start = i + 1;
				pieces.addElement(piece);
			}
		}
		// Add final piece.
		pieces.addElement(st.substring(start, st.length()));
		return pieces;
	}

	/**
	 * Adds the Undo command once. resetRound and the end of the play remove it.
	 */
	protected final void addUndoCommand() {
		// Active in playing moving cards stage.
		if (undoCommand == null) {
			undoCommand = new Command("Undo", Command.BACK, 2);
			addCommand(undoCommand);
		}
	}
}
