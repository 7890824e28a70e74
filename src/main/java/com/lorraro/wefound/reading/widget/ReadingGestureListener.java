/*
 * Turns touch gestures reported through GestureCallback into state changes on the owning
 * ReadingView. Taps on the side thirds turn pages, horizontal drags and flings drive the curl or
 * slide animation, pinches step the font size, and long-press, drag and release select text marks.
 * The listener writes view fields directly. A page turn always calls startPageTurn first, then
 * changes animationStep under drawLock and calls notifyAll. onScrollGesture builds totalDx and
 * scrollDirection and sets isFrozen, and onFlingGesture reads that state to decide whether a page
 * flips. For a drag to turn a page, scroll events must come before the fling.
 */
package com.lorraro.wefound.reading.widget;

import android.widget.Toast;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.reading.ReadMark;
import com.lorraro.widget.GestureCallback;

import java.util.List;

/**
 * Gesture callback handler for the reading view.
 */
class ReadingGestureListener implements GestureCallback {
    /** Owner reading view. */
    final ReadingView readingView;
    /** Accumulated horizontal drag distance. */
    private float totalDx;
    /** Accumulated vertical drag distance. */
    private float totalDy;
    /** Direction of current scroll drag: negative=forward, positive=backward. */
    private float scrollDirection;

    ReadingGestureListener(ReadingView view) {
        readingView = view;
        totalDx = 0.0f;
        totalDy = 0.0f;
        scrollDirection = 0.0f;
    }

    /**
     * Navigate to the next or previous page.
     * Sets up touch coordinates and animation state to simulate
     * a page-flip at the given position.
     *
     * @param next true for next page, false for previous page
     * @param tapX x-coordinate of the tap (unused, kept for signature)
     * @param tapY y-coordinate of the tap, determines flip start height
     */
    private void turnPage(boolean next, float tapX, float tapY) {
        if (!next) {
            // Page indices run from 1 here, so at 1 (or below) there is no previous page: only a
            // toast is shown and no animation state is touched.
            if (readingView.pageIndex <= 1) {
                Toast.makeText(
                        readingView.getContext(),
                        readingView.getResources().getString(R.string.reading_page_noprev),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // A synthetic touch point is seeded only when no turn is running or the running one
            // has none yet; (0,0) is the "no touch" value that the reset paths write. The backward
            // turn starts 10 in from the left edge, and y is 100 from the top or bottom depending
            // on the half tapped. For example, with pageHeight 800, tapY 300 gives 100 and tapY
            // 500 gives 700.
            if (!readingView.isTurning || (readingView.touchDownX == 0.0f && readingView.touchDownY == 0.0f)) {
                readingView.touchDownX = 10.0f;
                readingView.touchDownY = tapY < readingView.pageHeight / 2 ? 100 : readingView.pageHeight - 100;
                readingView.scrollX = 0.0f;
                readingView.scrollY = 0.0f;
                readingView.flingVelocity = 0.0f;
            }

            readingView.startPageTurn();

            synchronized (readingView.drawLock) {
                // animationStep counts queued steps, minus for backward. The saved start state is
                // reset only when the count lands on 0 or -1, that is, when it was 1 or 0 before.
                // Deeper queues keep the saved state from the earlier step.
                readingView.animationStep--;
                if (readingView.animationStep == 0 || readingView.animationStep == -1) {
                    readingView.savedTouchDownX = 10.0f;
                    readingView.savedTouchDownY = tapY < readingView.pageHeight / 2 ? 100 : readingView.pageHeight - 100;
                    readingView.savedScrollX = 0.0f;
                    readingView.savedScrollY = 0.0f;
                    readingView.savedVelocity = 0.0f;
                }

                // isInterrupted is set while drawLock is still held, so a woken waiter only sees
                // the lock again after this flag is already true.
                readingView.drawLock.notifyAll();
                readingView.isInterrupted = true;
            }
        } else if (readingView.pageIndex >= readingView.pageCount) {
            Toast.makeText(
                    readingView.getContext(),
                    readingView.getResources().getString(R.string.reading_page_nonext),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (!readingView.isTurning || (readingView.touchDownX == 0.0f && readingView.touchDownY == 0.0f)) {
                // This mirrors the backward case, but the flip starts 10 in from the right edge.
                readingView.touchDownX = readingView.pageWidth - 10;
                readingView.touchDownY = tapY < readingView.pageHeight / 2 ? 100 : readingView.pageHeight - 100;
                readingView.scrollX = 0.0f;
                readingView.scrollY = 0.0f;
                readingView.flingVelocity = 0.0f;
            }

            readingView.startPageTurn();

            synchronized (readingView.drawLock) {
                readingView.animationStep++;
                // This mirrors the backward check: the saved state is reset when the count lands
                // on 0 or 1.
                if (readingView.animationStep == 0 || readingView.animationStep == 1) {
                    readingView.savedTouchDownX = readingView.pageWidth - 10;
                    readingView.savedTouchDownY = tapY < readingView.pageHeight / 2 ? 100 : readingView.pageHeight - 100;
                    readingView.savedScrollX = 0.0f;
                    readingView.savedScrollY = 0.0f;
                    readingView.savedVelocity = 0.0f;
                }

                readingView.drawLock.notifyAll();
                readingView.isInterrupted = true;
            }
        }
    }

    @Override
    public void onTouchStart() {
        // No-op
    }

    /**
     * Runs when a pinch ends. Zoom above 1 raises settings.fontSizeIndex by one (at most 4), below 1
     * lowers it (at least 0), then changeFontSize is called. Otherwise zoom snaps back to 1.
     */
    @Override
    public void onZoomSettled(float gestureSpan) {
        // When canTurnPage(2) refuses, the pinch is abandoned: the busy flag is cleared and zoom
        // goes back to 1. The page is refreshed only if no turn is in progress.
        if (!readingView.canTurnPage(2)) {
            readingView.isBusy = false;
            readingView.zoom = 1.0f;
            if (!readingView.isTurning) {
                readingView.refreshAfterMarkChange();
            }
            return;
        }

        boolean changed = false;
        if (readingView.zoom > 1.0f) {
            if (readingView.settings.fontSizeIndex < 4) {
                // The index bump, the persisted font size and the listener callback all happen
                // under settingsLock, so code that synchronizes on it sees them together.
                synchronized (readingView.settingsLock) {
                    readingView.settings.fontSizeIndex += 1;
                    readingView.settings.setFontSize(readingView.getContext(), readingView.settings.fontSizeIndex);
                    if (readingView.settingsListener != null) {
                        readingView.settingsListener.onSettingsChanged(readingView.settings);
                    }
                }
                changed = true;
                readingView.changeFontSize();
            }
        } else if (readingView.zoom < 1.0f && readingView.settings.fontSizeIndex > 0) {
            synchronized (readingView.settingsLock) {
                readingView.settings.fontSizeIndex -= 1;
                readingView.settings.setFontSize(readingView.getContext(), readingView.settings.fontSizeIndex);
                if (readingView.settingsListener != null) {
                    readingView.settingsListener.onSettingsChanged(readingView.settings);
                }
            }
            changed = true;
            readingView.changeFontSize();
        }

        // This is reached when zoom is exactly 1 or the index is already at its limit. For
        // example, zoom 1.3 with fontSizeIndex 4 changes nothing, so zoom snaps back to 1.
        if (!changed) {
            readingView.isBusy = false;
            readingView.zoom = 1.0f;
            readingView.refreshAfterMarkChange();
        }
    }

    @Override
    public void onDoubleTap(float x, float y) {
        // No-op
    }

    @Override
    public void onScaleGesture(float scaleFactor, float gestureSpan, float directionX) {
        // Each incremental factor multiplies the running zoom, which is then clamped to 0.5–2.0.
        // For example, zoom 1.8 with factor 1.25 gives 2.25, which is stored as 2.0. isBusy stays
        // true until onZoomSettled ends the pinch.
        if (readingView.canTurnPage(2)) {
            readingView.isBusy = true;
            readingView.notifyPageTurned(true);
            AppLog.debug("Scale before: " + readingView.zoom + " " + scaleFactor + " " + gestureSpan + " " + directionX);
            readingView.zoom = readingView.zoom * scaleFactor;
            AppLog.debug("Scale after: " + readingView.zoom + " " + gestureSpan + " " + directionX);
            readingView.zoom = Math.max(0.5f, Math.min(readingView.zoom, 2.0f));
            readingView.postInvalidate();
        }
    }

    @Override
    public void onScrollGesture(float deltaX, float deltaY, float x, float y, float velocityX, float velocityY) {
        // isFrozen is set at the end of this method, and only once canTurnPage(4) passes. Until
        // then, every event restarts the totals from its own delta.
        if (!readingView.isFrozen) {
            totalDx = 0.0f;
            totalDy = 0.0f;
        }
        totalDx += deltaX;
        totalDy += deltaY;

        // In curl mode (1), the first delta fixes the direction, and later events keep it only
        // while totalDx stays on the same side of zero. For example, a first deltaX of -5 gives
        // -5, a later totalDx of -40 gives -40, and dragging back to +3 gives 0. In slide mode
        // (0), the direction just follows totalDx.
        if (readingView.animationType == 1) {
            if (!readingView.isFrozen) {
                scrollDirection = deltaX;
            } else if (scrollDirection > 0.0f) {
                if (totalDx > 0.0f) {
                    scrollDirection = totalDx;
                } else {
                    scrollDirection = 0.0f;
                }
            } else if (scrollDirection < 0.0f) {
                if (totalDx < 0.0f) {
                    scrollDirection = totalDx;
                } else {
                    scrollDirection = 0.0f;
                }
            }
        } else if (readingView.animationType == 0) {
            scrollDirection = totalDx;
        }

        // The direction is already updated above, even when this check stops the event.
        if (!readingView.canTurnPage(4)) {
            return;
        }

        // flingVelocity holds the last per-event deltaX rather than a measured speed, and
        // onFlingGesture compares its sign with scrollDirection.
        readingView.flingVelocity = deltaX;
        readingView.scrollX = totalDx;
        readingView.scrollY = totalDy;

        if (readingView.animationType == 1) {
            // On the first accepted curl event, any running curl is stopped and signalled as
            // ready. A curl then starts from the right edge toward nextPage for a negative
            // direction, or from the left edge toward prevPage for a positive one. A direction of
            // 0 starts no curl.
            if (!readingView.isFrozen) {
                if (readingView.isAnimating) {
                    readingView.pageCurl.stopAnimation();
                    readingView.isAnimating = false;
                    readingView.signalReady();
                }

                readingView.notifyPageTurned(true);
                readingView.animFrame = readingView.currentPage;
                if (scrollDirection < 0.0f) {
                    readingView.startCurl(
                            readingView.pageWidth - 10,
                            velocityY,
                            readingView.currentPage,
                            readingView.nextPage);
                } else if (scrollDirection > 0.0f) {
                    readingView.startCurl(
                            10.0f,
                            velocityY,
                            readingView.currentPage,
                            readingView.prevPage);
                }
            }

            // dragPageTo runs on every accepted curl event, including the first one that started
            // the curl.
            readingView.dragPageTo(x, y);
        } else if (readingView.animationType == 0 && !readingView.isFrozen) {
            // In slide mode, only the first accepted event cancels a running fling animation and
            // signals ready.
            if (readingView.isFlinging) {
                if (readingView.flingAnimation != null) {
                    readingView.flingAnimation.cancel();
                }
                readingView.isFlinging = false;
                readingView.signalReady();
            }

            readingView.notifyPageTurned(true);
        }

        // The drag now counts as in progress until a fling or a single tap clears isFrozen.
        readingView.isFrozen = true;
        readingView.postInvalidate();
    }

    @Override
    public void onScaleStart(float velocityX) {
        // No-op
    }

    /**
     * Acts only while a selection drag is active and handlePen mode 2 finds something at the point.
     */
    @Override
    public void onSelectMove(float x, float y) {
        if (readingView.canTurnPage(1) && readingView.isDragging
                && readingView.pager.handlePen((int) x, (int) y, 2) != null) {
            readingView.hasPendingMark = true;
            readingView.redrawCurrentPage();
        }
    }

    @Override
    public void onFlingGesture(float startX, float startY, float endX, float endY, float velocityX, float velocityY) {
        // When the fling is refused, the drag ends. The touch state falls back to the (0,0) marker
        // and the page is refreshed, unless a turn is running.
        if (!readingView.canTurnPage(3)) {
            readingView.isFrozen = false;
            if (!readingView.isTurning) {
                readingView.touchDownX = 0.0f;
                readingView.touchDownY = 0.0f;
                readingView.scrollX = 0.0f;
                readingView.scrollY = 0.0f;
                readingView.flingVelocity = 0.0f;
                readingView.refreshAfterMarkChange();
            }
            return;
        }

        // Determine flip direction: 0=none, <0=previous page, >0=next page
        int flipDirection = 0;
        // In curl mode, the drag direction and the sign of the last delta must agree, the edge
        // page must not be the current one, and velocityX must pass a threshold: above 120 to go
        // back, below 360 to go forward. For example, scrollDirection -80, flingVelocity -6 and
        // velocityX -900 give a forward flip.
        if (readingView.animationType == 1) {
            if (scrollDirection > 0.0f) {
                if (readingView.flingVelocity > 0.0f && velocityX > 120.0f && readingView.pageIndex != 1) {
                    flipDirection = -1;
                }
            } else if (scrollDirection < 0.0f) {
                if (readingView.flingVelocity < 0.0f && velocityX < 360.0f && readingView.pageIndex != readingView.pageCount) {
                    flipDirection = 1;
                }
            }
        } else if (readingView.animationType == 0) {
            // Slide mode uses the accumulated distance instead of velocityX. For example, totalDx
            // -150 with a last delta of -4 flips forward, while -100 does not.
            if (scrollDirection > 120.0f && readingView.pageIndex != 1) {
                if (readingView.flingVelocity > 0.0f) {
                    flipDirection = -1;
                }
            } else if (scrollDirection < -120.0f
                    && readingView.pageIndex != readingView.pageCount
                    && readingView.flingVelocity < 0.0f) {
                flipDirection = 1;
            }
        }

        if (flipDirection != 0) {
            // During a running turn, turnPage queues another step with a seeded touch point.
            // Otherwise the touch point is zeroed and animationStep moves by one, without
            // resetting the saved start state.
            if (readingView.isTurning) {
                readingView.isFrozen = false;
                turnPage(flipDirection > 0, startX, startY);
            } else {
                readingView.touchDownX = 0.0f;
                readingView.touchDownY = 0.0f;
                if (flipDirection < 0) {
                    readingView.startPageTurn();
                    synchronized (readingView.drawLock) {
                        readingView.animationStep--;
                        readingView.drawLock.notifyAll();
                        readingView.isInterrupted = true;
                    }
                } else if (flipDirection > 0) {
                    readingView.startPageTurn();
                    synchronized (readingView.drawLock) {
                        readingView.animationStep++;
                        readingView.drawLock.notifyAll();
                        readingView.isInterrupted = true;
                    }
                }
            }
        } else {
            // With no flip, the drag ends the same way as for a refused fling.
            readingView.isFrozen = false;
            if (!readingView.isTurning) {
                readingView.touchDownX = 0.0f;
                readingView.touchDownY = 0.0f;
                readingView.scrollX = 0.0f;
                readingView.scrollY = 0.0f;
                readingView.flingVelocity = 0.0f;
                readingView.refreshAfterMarkChange();
            }
        }
    }

    /**
     * Starts a selection drag when handlePen mode 1 returns a list; null leaves isDragging
     * unchanged.
     */
    @Override
    public void onSelectStart(float x, float y) {
        if (readingView.canTurnPage(1)) {
            List marks = readingView.pager.handlePen((int) x, (int) y, 1);
            if (marks == null) {
                return;
            }

            readingView.notifyPageTurned(true);
            Toast toast = Toast.makeText(
                    readingView.getContext(),
                    readingView.getResources().getString(R.string.reading_select_tip),
                    Toast.LENGTH_SHORT);
            // Gravity 51 is Gravity.TOP | Gravity.LEFT (48 | 3), so the offsets place the tip at
            // the touch x and 50 above the touch y.
            toast.setGravity(51, (int) x, (int) (y - 50.0f));
            toast.show();
            readingView.isDragging = true;
        }
    }

    @Override
    public void onSelectEnd(float x, float y) {
        // This only acts after onSelectStart has set isDragging. The flag is cleared first, so a
        // second end event is ignored.
        if (!readingView.isDragging) {
            return;
        }

        readingView.isDragging = false;
        List marks = readingView.pager.handlePen((int) x, (int) y, 3);
        // Both branches mark a pending mark. A null result from mode 3 dismisses the menu and
        // posts a page refresh instead of opening anything.
        if (marks == null) {
            readingView.hasPendingMark = true;
            readingView.dismissMenuAndReset();
            readingView.postPageRefresh(false);
        } else {
            readingView.hasPendingMark = true;
            readingView.redrawCurrentPage();

            if (marks.size() == 0) {
                readingView.showMenu((int) x, (int) y, true, true);
                return;
            }

            int noteId = 0;
            // The last entry with getType() == 3 wins. Its mark id is parsed as an int, and a
            // non-numeric mark id throws NumberFormatException.
            for (int i = 0; i < marks.size(); i++) {
                if (((ReadMark) marks.get(i)).getType() == 3) {
                    noteId = Integer.valueOf(((ReadMark) marks.get(i)).getMarkId()).intValue();
                }
            }

            // For example, marks [type 1 id "7", type 3 id "12"] give noteId 12, and the note is
            // looked up in markStore. The listener receives it, or null when there is no
            // markStore. With no positive note id, the first entry is selected and the menu opens.
            if (noteId > 0) {
                if (readingView.markStore != null) {
                    readingView.selectedMark = readingView.markStore.findMarkByBook(3, String.valueOf(noteId));
                } else {
                    readingView.selectedMark = null;
                }
                readingView.dismissMenuAndReset();
                readingView.postPageRefresh(false);
                if (readingView.markListener != null) {
                    readingView.markListener.onShowNote(readingView.selectedMark);
                }
            } else {
                readingView.selectedMark = (ReadMark) marks.get(0);
                readingView.showMenu((int) x, (int) y, false, true);
            }
        }
    }

    @Override
    public void onSingleTap(float x, float y) {
        // Any drag ends here, even when the tap itself is then refused.
        readingView.isFrozen = false;
        if (!readingView.canTurnPage(3)) {
            return;
        }

        boolean isNavTap = true;

        // Notes are hit-tested only when no turn is running. During a turn, every tap is treated
        // as navigation.
        if (!readingView.isTurning) {
            List markList = readingView.pager.findNotesAt((int) x, (int) y);
            if (markList == null || markList.size() <= 0) {
                // Only the centre third in both axes opens the page callback. For example, on a
                // 600×900 page, x must lie in (200, 400) and y in (300, 600), so a tap at (300,
                // 450) selects the page.
                if (readingView.pageWidth / 3 < x
                        && x < readingView.pageWidth / 3 * 2
                        && readingView.pageHeight / 3 < y
                        && y < readingView.pageHeight / 3 * 2) {
                    // Center area: no page turn
                    isNavTap = false;
                    if (readingView.pageListener != null) {
                        readingView.pageListener.onPageSelected(readingView.pageIndex);
                    }
                }
            } else {
                isNavTap = false;
                int noteId = 0;
                // As in onSelectEnd, the last type-3 entry wins, and a non-numeric mark id throws
                // NumberFormatException.
                for (int i = 0; i < markList.size(); i++) {
                    if (((ReadMark) markList.get(i)).getType() == 3) {
                        noteId = Integer.valueOf(((ReadMark) markList.get(i)).getMarkId()).intValue();
                    }
                }

                if (noteId > 0) {
                    if (readingView.markStore != null) {
                        readingView.selectedMark = readingView.markStore.findMarkByBook(3, String.valueOf(noteId));
                    } else {
                        readingView.selectedMark = null;
                    }
                    if (readingView.markListener != null) {
                        readingView.markListener.onShowNote(readingView.selectedMark);
                    }
                } else {
                    // Without a note, the first hit mark is selected and the menu opens for it.
                    readingView.selectedMark = (ReadMark) markList.get(0);
                    readingView.showMenu((int) x, (int) y, false, false);
                }
            }
        }

        if (isNavTap) {
            // Navigation is chosen by the x third. On a 600-wide page, x 150 turns back and x 500
            // turns forward. The middle column only clears the touch state when no turn is
            // running, for example at x 300, y 100.
            if (x < readingView.pageWidth / 3) {
                turnPage(false, x, y);
            } else if (x > readingView.pageWidth / 3 * 2) {
                turnPage(true, x, y);
            } else if (!readingView.isTurning) {
                readingView.touchDownX = 0.0f;
                readingView.touchDownY = 0.0f;
                readingView.scrollX = 0.0f;
                readingView.scrollY = 0.0f;
                readingView.flingVelocity = 0.0f;
            }
        }
    }
}
