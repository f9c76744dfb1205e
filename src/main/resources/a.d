Texas Hold'em
How To Play
You play Texas Hold'em against
seven computer players at an
offline table of eight seats.

TABLES
Pick a table and a buy-in:
"2/4": structure limit,
 buy-in 50 to 250.
"Pot": pot limit,
 buy-in 100 to 2000.
"No": no limit,
 buy-in 2000 to 100000.
The buy-in cannot be more than
your credit.

BLINDS
The two seats after the dealer
post the small and the big
blind. The dealer button moves
one seat each hand.

THE DEAL
Each player gets two hole cards.
A betting round follows. Then
come the flop (3 board cards),
the turn (1 card) and the river
(1 card), each followed by a
betting round.

ACTIONS
Check: pass when nothing is bet.
Bet: put in the first chips.
Call: match the current bet.
Raise: bet more than the others.
Fold: give up the hand.

SHOWDOWN
The best five of your seven
cards (two hole cards and five
board cards) wins the pot. Ties
split the pot. An all-in player
can only win what he covered.

HAND RANKS (high to low)
Royal flush, straight flush,
four of a kind, full house,
flush, straight, three of a
kind, two pairs, one pair,
high card.

END OF GAME
Run out of chips: "You Lose".
Win every chip: "You Win".
Leaving through the table menu
saves the game; Start Game then
offers Continue.

ONLINE PLAY
Log in with your phone number
and password (right soft key on
the main menu). Find a table and
sit in with key 1. A countdown
shows the time left to act.








Keys
Left soft key:
 Menu / Select / OK.
Right soft key:
 Back / Resume / Cancel;
 on the main menu: Online login.
Up/Down or 2/8:
 move in menus, scroll this help.
Left/Right or 4/6:
 change choice.
Fire or 5: select.
At the table:
1: Start Game / Sit In /
 first action.
2: second action.
3: third action.
Digits type amounts for
Bet/Raise and the buy-in.
Left soft key confirms,
right soft key clears.
